package com.obnoro.services;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.obnoro.global.Constants;
import com.obnoro.global.Global;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shows one swatch per palette color of Constants, in declared order. It fills Global's colorList
 * with the same colors in the same order, so a clicked position indexes the color it shows.
 */
public class ColorPickerAdapter extends BaseAdapter {

    private Context mContext;

    public ColorPickerAdapter(Context context) {
        mContext = context;
        Global.getmGlobal().setColorList(new ArrayList<>(Arrays.asList(Constants.BLACK,
                Constants.GREY, Constants.WHITE, Constants.BROWN, Constants.ORANGE,
                Constants.AMBER, Constants.YELLOW, Constants.GREEN, Constants.BLUE_GREY)));
    }

    @Override
    public int getCount() {
        return Global.getmGlobal().getColorList().size();
    }

    @Override
    public Object getItem(int position) {
        return Global.getmGlobal().getColorList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View swatch = convertView;
        if (swatch == null) {
            swatch = new View(mContext);
            int size = (int) (48 * mContext.getResources().getDisplayMetrics().density);
            swatch.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }
        swatch.setBackgroundColor(Global.getmGlobal().getColorList().get(position));
        return swatch;
    }
}
