/*
 * Holds one shared, mutable set of display settings: three colour values plus a highlight colour,
 * a flag per colour saying which one a picker should change, the chosen typeface and its display
 * name, and two lists. ColorPickerDialog reads the flags and colorList and writes the matching
 * colour. FontStyle writes the typeface and its name. A caller must set the right flag before a
 * picker closes, because the picker decides what to write only at tap time. Fields are public, so
 * the getters and setters are only one of two ways in.
 */
package com.obnoro.global;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Global {

    public int getHighlightcolor() {
        return highlightcolor;
    }

    public boolean isHighlightColor() {
        return isHighlightColor;
    }

    public void setHighlightColor(boolean highlightColor) {
        isHighlightColor = highlightColor;
    }

    public Typeface getDefaultTypeface() {
        return defaultTypeface;
    }

    public void setDefaultTypeface(Typeface defaultTypeface) {
        this.defaultTypeface = defaultTypeface;
    }


    public String getTypefaceNameString() {
        return typefaceNameString;
    }

    public void setTypefaceNameString(String typefaceNameString) {
        this.typefaceNameString = typefaceNameString;
    }

    public boolean isDefaultColor() {
        return isDefaultColor;
    }

    public void setDefaultColor(boolean defaultColor) {
        isDefaultColor = defaultColor;
    }

    public boolean isPositiveColor() {
        return isPositiveColor;
    }

    public void setPositiveColor(boolean positiveColor) {
        isPositiveColor = positiveColor;
    }

    public boolean isNegativeColor() {
        return isNegativeColor;
    }

    public void setNegativeColor(boolean negativeColor) {
        isNegativeColor = negativeColor;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    public List<HashMap<String, String>> getNewList() {
        return newList;
    }

    public void setNewList(List<HashMap<String, String>> newList) {
        this.newList = newList;
    }


    public List<Integer> getColorList() {
        return colorList;
    }

    public void setColorList(List<Integer> colorList) {
        this.colorList = colorList;
    }

    /**
     * Stays 0 until a tap in ColorPickerDialog, with isHighlightColor the first true flag, stores
     * a colour here.
     */
    public int highlightcolor;

    public int getDefaultColor() {
        return defaultColor;
    }

    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }

    public int getNegativeColor() {
        return negativeColor;
    }

    public void setNegativeColor(int negativeColor) {
        this.negativeColor = negativeColor;
    }

    public int getPositiveColor() {
        return positiveColor;
    }

    public void setPositiveColor(int positiveColor) {
        this.positiveColor = positiveColor;
    }

    public int defaultColor;
    public int negativeColor;
    public int positiveColor;

    /**
     * ColorPickerDialog tests these flags in the order default, positive, negative, highlight, and
     * only the first true one is acted on. No setter clears the others, so a stale true flag
     * earlier in that order wins.
     */
    public boolean isHighlightColor;
    public boolean isDefaultColor;
    public boolean isNegativeColor;
    public boolean isPositiveColor;
    public boolean isFirst;


    /**
     * Both lists start empty, and the setters replace the reference instead of copying.
     * ColorPickerDialog indexes colorList by grid position, so it must hold an entry for every
     * cell the grid shows.
     */
    public List<HashMap<String, String>> newList = new ArrayList<>();
    public List<Integer> colorList = new ArrayList<>();

    /**
     * Null until a font is picked in FontStyle, which sets this field and typefaceNameString
     * together.
     */
    public Typeface defaultTypeface;
    public String typefaceNameString;

    public static Global getmGlobal() {
        return M_GLOBAL;
    }

    /**
     * Created once, when the class loads. The private constructor keeps it the only instance, and
     * getmGlobal and get_Instance both return it.
     */
    public static final Global M_GLOBAL = new Global();

    private Global()
    {}

    /**
     * Because this is an instance method, a caller needs a reference already, and it gets back
     * that same object.
     */
    public Global get_Instance()
    {
        return M_GLOBAL;
    }

    public void setHighlightcolor(int highlightcolor) {
        this.highlightcolor = highlightcolor;
    }

}
