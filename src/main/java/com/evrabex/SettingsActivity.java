/*
 * Lets the user choose display colors and a font, toggle which named columns are visible, and
 * remove watched items. Column names come from the "columns" preference as a ';'-separated string,
 * and each gets a checkbox whose state is stored at once as a "<name>Vis" boolean. The four color
 * buttons set selection flags on Global.M_GLOBAL and open one shared ColorPickerDialog, whose
 * dismissal repaints the swatches through setColors. Colors and the font name are copied from
 * Global.M_GLOBAL into preferences on every onPause.
 */
package com.evrabex;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnoro.global.Global;
import com.obnoro.services.ColorPickerDialog;
import com.obnoro.services.FontStyle;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends Activity {

    private LinearLayout headeritemLinearLayout;

    private String[] colors = {"Black", "White", "Yellow", "Green"};
    /**
     * One picker shared by all four color buttons, which differ only in the flags they set on
     * Global.M_GLOBAL just before show().
     */
    private ColorPickerDialog dialog;

    private Button defaultColorButton;
    private Button positivecolorButton;
    private Button negitivecolorButton;
    private Button highlightButton;
    private Button fontstyleButton;
    private Button fontstyletext;
    private TextView defaulttextview;
    private Button positiveclrdisplay;
    private Button negativeclrdisplay;
    private Button defaultclrdisplay;
    private Button highlightclrdisplay;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        prefs = getSharedPreferences("cqs", Context.MODE_PRIVATE);

        // With nothing saved there are three placeholder names. Empty pieces are kept, so a stored
        // "a;b;" yields three names, the last one empty.
        String columnString = prefs.getString("columns", "empty;empty2;empty3");

        final List<String> columns = deserializeStrings(columnString);

        headeritemLinearLayout = (LinearLayout) findViewById(R.id.linearlayout_headeritem);
        // Rows are rebuilt from preferences on every onCreate, so whatever the layout put in this
        // container is dropped first.
        headeritemLinearLayout.removeAllViews();

        defaultColorButton = (Button) findViewById(R.id.spn_defaultcolor);
        positivecolorButton = (Button) findViewById(R.id.spn_positivecolor);
        negitivecolorButton = (Button) findViewById(R.id.spn_negitivecolor);
        highlightButton = (Button) findViewById(R.id.spn_highlightcolor);
        positiveclrdisplay = (Button) findViewById(R.id.btnpositivecolor);
        negativeclrdisplay = (Button) findViewById(R.id.btnnegativecolor);
        defaultclrdisplay = (Button) findViewById(R.id.btndefaultcolor);
        highlightclrdisplay = (Button) findViewById(R.id.btnhighlightcolor);

        dialog = new ColorPickerDialog(this);

        fontstyleButton = (Button) findViewById(R.id.btn_fontstyle);
        defaulttextview = (TextView) findViewById(R.id.txt_defaultcolor);
        fontstyletext = (Button) findViewById(R.id.btn_fontstyletext);

        this.setColors();
        for (final String name : columns) {
            // A name never toggled counts as visible. The key is the name plus "Vis", so two
            // columns with equal names share one setting.
            final boolean checked = prefs.getBoolean(name + "Vis", true);

            final LinearLayout headeritemLL = new LinearLayout(this);
            headeritemLL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
            TextView headeritemTV = new TextView(this);
            headeritemTV.setText(name);
            final CheckBox cb = new CheckBox(this);
            cb.setChecked(checked);
            cb.setGravity(Gravity.END);

            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    SharedPreferences.Editor editor = SettingsActivity.this.prefs.edit();
                    editor.putBoolean(name + "Vis", cb.isChecked());
                    // Saved at once with a synchronous commit, unlike the colors and font, which
                    // wait for onPause.
                    editor.commit();

                }
            });
            headeritemLL.addView(cb);
            headeritemLL.addView(headeritemTV);

            headeritemLinearLayout.addView(headeritemLL);
        }
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, colors);

        fontstyleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                FontStyle dialog = new FontStyle(SettingsActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.show();
                // The listener is set after show() and still fires, since dismissal can only come
                // from a later event on the main thread; it then shows the font name and typeface
                // that Global.M_GLOBAL now holds.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg) {
                        fontstyletext.setText(Global.M_GLOBAL.getTypefaceNameString());
                        fontstyletext.setTypeface(Global.M_GLOBAL.getDefaultTypeface());
                    }
                });
            }
        });

        defaultColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exactly one of the four flags is raised and the other three are cleared before
                // the picker opens; the other three buttons repeat this pattern for their own
                // flag.
                Global.M_GLOBAL.setDefaultColor(true);
                Global.M_GLOBAL.setPositiveColor(false);
                Global.M_GLOBAL.setNegativeColor(false);
                Global.M_GLOBAL.setHighlightColor(false);
                dialog.show();
            }
        });

        positivecolorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Global.M_GLOBAL.setDefaultColor(false);
                Global.M_GLOBAL.setPositiveColor(true);
                Global.M_GLOBAL.setNegativeColor(false);
                Global.M_GLOBAL.setHighlightColor(false);
                dialog.show();
            }
        });

        negitivecolorButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Global.M_GLOBAL.setDefaultColor(false);
                Global.M_GLOBAL.setPositiveColor(false);
                Global.M_GLOBAL.setNegativeColor(true);
                Global.M_GLOBAL.setHighlightColor(false);
                dialog.show();
            }
        });

        highlightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Global.M_GLOBAL.setDefaultColor(false);
                Global.M_GLOBAL.setPositiveColor(false);
                Global.M_GLOBAL.setNegativeColor(false);
                Global.M_GLOBAL.setHighlightColor(true);
                dialog.show();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                // Runs after whichever picker closed, repainting all four swatches and the font
                // sample from Global.M_GLOBAL.
                setColors();
            }
        });

        // A JSON array of objects with subcategory and id; the default "[]" adds no rows. A
        // missing key or malformed text stops the loop and keeps the rows already added.
        final String favorite = prefs.getString("watch", "[]");

        final LinearLayout watchLL = (LinearLayout) findViewById(R.id.watchLL);
        watchLL.removeAllViews();

        try {
            JSONArray jsonArray = new JSONArray(favorite);
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                final JSONObject obj = (JSONObject) jsonArray.get(i);
                final LinearLayout ll2 = new LinearLayout(this);
                ll2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
                TextView headeritemTV = new TextView(this);
                headeritemTV.setText(obj.getString("subcategory"));

                Button removeButton = new Button(this);
                removeButton.setText("Remove");
                removeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // The watch entry is removed by its id through MarketActivity. The row
                            // is then only hidden, and it is hidden even when reading the id
                            // failed.
                            MarketActivity.removeFromWatch(SettingsActivity.this.getApplicationContext(), obj.getString("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ll2.setVisibility(View.GONE);
                    }
                });
                ll2.addView(removeButton);
                ll2.addView(headeritemTV);

                watchLL.addView(ll2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (String name : columns) {
            final boolean visible = prefs.getBoolean(name + "Vis", true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Colors and font are written on every pause, from whatever Global.M_GLOBAL holds at that
        // moment.
        savePreferences();
    }

    public void savePreferences() {

        // Same "cqs" file as prefs; commit blocks until the values are written.
        SharedPreferences.Editor editor = getSharedPreferences("cqs", Context.MODE_PRIVATE).edit();
        editor.putInt("pcolor", Global.M_GLOBAL.getPositiveColor());
        editor.putInt("ncolor", Global.M_GLOBAL.getNegativeColor());
        editor.putInt("dcolor", Global.M_GLOBAL.getDefaultColor());
        editor.putInt("hcolor", Global.M_GLOBAL.getHighlightcolor());
        editor.putString("typestring", Global.M_GLOBAL.getTypefaceNameString());
        editor.commit();
    }

    /**
     * Needs the four swatch buttons and fontstyletext to be found first, which onCreate does
     * before its first call here.
     */
    public void setColors() {
        positiveclrdisplay.setBackgroundColor(Global.M_GLOBAL.getPositiveColor());
        negativeclrdisplay.setBackgroundColor(Global.M_GLOBAL.getNegativeColor());
        defaultclrdisplay.setBackgroundColor(Global.M_GLOBAL.getDefaultColor());
        highlightclrdisplay.setBackgroundColor(Global.M_GLOBAL.getHighlightcolor());
        fontstyletext.setText(Global.M_GLOBAL.getTypefaceNameString());
        fontstyletext.setTypeface(Global.M_GLOBAL.getDefaultTypeface());
    }

    public void change(View view) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("auto-login", false);
        // CLEAR_TOP closes the activities above an existing LoginActivity in this task, and
        // auto-login false is passed for LoginActivity to read.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    /**
     * Splits on every ';' with limit -1, so empty pieces, trailing ones included, are kept: "a;;b"
     * gives [a, "", b].
     */
    public static List<String> deserializeStrings(String serialized) {
        List<String> langs = new LinkedList<String>();
        String[] tokens = serialized.split(";", -1);
        for (String lang : tokens) {
            langs.add(lang);
        }
        return langs;
    }

    /**
     * Appends ';' after every item, the last one too, so [a, b] becomes "a;b;", which
     * deserializeStrings reads back as [a, b, ""].
     */
    public static String serializeStrings(List<String> langs) {
        Iterator<String> it = langs.iterator();
        StringBuilder serialized = new StringBuilder();
        while (it.hasNext()) {
            serialized.append(it.next());
            serialized.append(";");
        }
        return serialized.toString();
    }
}
