/*
 * Shows colours in a grid and, on a tap, copies the colour at that position in Global's colorList
 * into whichever Global colour slot is flagged, then closes. The dialog keeps no colour state of
 * its own.
 */
package com.obnoro.services;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evrabex.R;
import com.obnoro.global.Global;

public class ColorPickerDialog extends Dialog {

    public ColorPickerDialog(Context context) {
        super(context);
        setTitle("ColorPickerDialog");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.color_picker);

        GridView gridViewColors = (GridView) findViewById(R.id.gridViewColors);

        gridViewColors.setAdapter(new ColorPickerAdapter(getContext()));
        //call-back method to handle the item click of gridview.
        gridViewColors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: with isPositiveColor the first true flag, tapping position 2 sets
                // positiveColor to colorList.get(2). If no flag is true, the tap only dismisses.
                if ( Global.getmGlobal().isDefaultColor() ) {
                    // The grid position indexes colorList directly. A list shorter than the grid
                    // makes get throw IndexOutOfBoundsException.
                    Global.getmGlobal().setDefaultColor(Global.getmGlobal().getColorList().get(position));
                } else if ( Global.getmGlobal().isPositiveColor() ) {
                    Global.getmGlobal().setPositiveColor(Global.getmGlobal().getColorList().get(position));
                }else if ( Global.getmGlobal().isNegativeColor() ) {
                    Global.getmGlobal().setNegativeColor(Global.getmGlobal().getColorList().get(position));
                }else if ( Global.getmGlobal().isHighlightColor() ) {
                    Global.getmGlobal().setHighlightcolor(Global.getmGlobal().getColorList().get(position));
                }
                dismiss();
            }
        });
    }
}
