package com.fenvozo.stovesdkcore.utils;

import android.content.Context;
import android.graphics.Paint;
import android.widget.Button;
import android.widget.TextView;

/**
 * Size helpers for views placed in a ScalableLayout. Sizes and positions are in the layout's
 * scale units; a TextView's own text size (set in px) is read as scale units too.
 */
public class ScalableLayoutUtils {

    private static final float STEP = 0.5f;

    /**
     * Largest text size, starting from textSize and going down, at which the view's text fits in
     * width.
     */
    public static float getCorrectTextSize(TextView textView, float width, float textSize) {
        // The view's paint is copied so that measuring at other sizes leaves the view's own paint
        // unchanged.
        Paint paint = new Paint(textView.getPaint());
        String text = textView.getText().toString();
        float size = textSize;
        paint.setTextSize(size);
        // Shrinks in 0.5 steps and never goes below 0.5. For example, starting at 14, if 13.5 is
        // still too wide but 13 fits, it returns 13.
        while (size > STEP && paint.measureText(text) > width) {
            size -= STEP;
            paint.setTextSize(size);
        }
        return size;
    }

    /**
     * As getCorrectTextSize, for a button's label.
     */
    public static float getCorrectButtonSize(Button button, float width, float textSize) {
        return getCorrectTextSize(button, width, textSize);
    }

    /**
     * Left position that centers an item of the given width in the total width.
     */
    public static float getCenterPosition(float totalWidth, float width) {
        // For example, 100 and 40 give 30. A width larger than the total gives a negative
        // position.
        return (totalWidth - width) / 2;
    }

    /**
     * Width of the view's text at its current text size, capped at maxWidth.
     */
    public static float getTextViewWidth(Context context, TextView textView, float maxWidth) {
        Paint paint = new Paint(textView.getPaint());
        paint.setTextSize(textView.getTextSize());
        // For example, text 250 wide with a maxWidth of 200 gives 200.
        return Math.min(paint.measureText(textView.getText().toString()), maxWidth);
    }
}
