/*
 * A translucent dialog lists six font names, each drawn in its own typeface. A tap resolves the
 * typeface with getFont, stores it and its name in Global, and closes the dialog. getFont maps a
 * display name either to a built-in Typeface constant or to a TTF file in the app's assets. The
 * list order links the adapter rows to the click positions.
 */
package com.obnoro.services;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrabex.R;
import com.obnoro.global.Global;

import java.util.ArrayList;

public class FontStyle extends Dialog {

	ListView font_list;
	static AssetManager asm;
	ArrayList<String> fontsArrayList;
    /**
     * The constructor's context, whose assets both the click handler and the row adapter pass to
     * getFont.
     */
    private Context mContext;
	public FontStyle(Context context) {
		super(context,android.R.style.Theme_Translucent);
        mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customfont);
		// Filled before the adapter is attached, because getCount and getView read this list.
		fontsArrayList = new ArrayList<>();
		addDataToArrayList();
		font_list = (ListView) findViewById(R.id.listview_font);
		font_list.setAdapter(new FontListAdapter());
        font_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes fontsArrayList in the same order the adapter drew the rows,
                // so the stored name matches the tapped row.
                Typeface typeface = getFont(mContext.getAssets(), fontsArrayList.get(position));
                Global.getmGlobal().setDefaultTypeface(typeface);
                Global.getmGlobal().setTypefaceNameString(fontsArrayList.get(position));

                dismiss();
            }
        });
	}

	/**
	 * Each name must equal a getFont branch exactly, or its typeface comes back null. getFont also
	 * handles Quicksand-Bold, but it is not listed, so it never appears here.
	 */
	private void addDataToArrayList() {
		fontsArrayList.add("Sans Serif");
		fontsArrayList.add("Droid Mono Space");
		fontsArrayList.add("Serif");
		fontsArrayList.add("Open Sans-Bold");
		fontsArrayList.add("ALEX Brush-Regular");
		fontsArrayList.add("Windsong");
	}

	public class FontListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return fontsArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, and only a first-time row is inflated.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.listitem,
						null);
			}

			TextView fontname = (TextView) convertView.findViewById(R.id.txt_fontname);
			fontname.setText(fontsArrayList.get(position));
            // getFont runs on every bind, so asset fonts are created from their files again each
            // time a row is shown.
            fontname.setTypeface(getFont(mContext.getAssets(), fontsArrayList.get(position)));
			return convertView;
		}

	}

	/**
	 * Compares with equals, so a null name throws NullPointerException and an unknown name returns
	 * null. Example: Windsong loads windsong.ttf from the assets root. createFromAsset throws if
	 * that file is absent.
	 */
	public static Typeface getFont(AssetManager asmngr, String strFontName) {
		Typeface t;
		if (strFontName.equals("Sans Serif")) {
			t = Typeface.SANS_SERIF;
		} else if (strFontName.equals("Droid Mono Space")) {
			t = Typeface.MONOSPACE;
		} else if (strFontName.equals("Serif")) {
			t = Typeface.SERIF;
		} else if (strFontName.equals("Open Sans-Bold")) {
			t = Typeface.createFromAsset(asmngr, "opensansbold.ttf");
		} else if (strFontName.equals("ALEX Brush-Regular")) {
			t = Typeface.createFromAsset(asmngr, "alexbrushregular.ttf");
		} else if (strFontName.equals("Windsong")) {
			t = Typeface.createFromAsset(asmngr, "windsong.ttf");
		} else if (strFontName.equals("Quicksand-Bold")) {
			t = Typeface.createFromAsset(asmngr, "quicksandbold.ttf");
		} else {
			t = null;
		}

		return t;
	}

}
