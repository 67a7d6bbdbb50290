/*
 * Shrinks the text of a one-line view, one pixel at a time, until the text measured with the
 * view's paint fits the width the parent offers, without going below a floor, and applies that
 * size before the normal measure runs.
 */
package com.evrabex;

import android.content.Context;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Single-line TextView that shrinks its text size until the text fits its width.
 */
public class AutoFitTextView extends TextView {

    /**
     * Floor in pixels, the same unit as the getTextSize value it is compared with.
     */
    private static final float MIN_TEXT_SIZE = 8;

    public AutoFitTextView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED width sets no limit, so the size is left as it is.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int available = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft()
                    - getCompoundPaddingRight();
            String text = getText().toString();
            // Trial sizes go on a copy of the paint, so the view's own paint changes only through
            // setTextSize.
            TextPaint paint = new TextPaint(getPaint());
            float size = getTextSize();
            while (size > MIN_TEXT_SIZE && paint.measureText(text) > available) {
                size -= 1;
                paint.setTextSize(size);
            }
            if (size != getTextSize()) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
