/*
 * Scales a fixed design to whatever size it is measured at. onMeasure computes one factor from the
 * measure specs and uses it to rewrite the margins and size of every child with scale-unit
 * LayoutParams, and the pixel text size of every registered TextView child. It then measures
 * itself through FrameLayout at an exact size. Changing the scale height or a text size requests a
 * new layout, so the next measure applies the change.
 */
package com.fenvozo.stovesdkcore.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * A layout with a fixed design size (scale width x scale height). Children are placed with
 * positions and sizes in those scale units, and text sizes set with setScale_TextSize are in
 * scale units too; all are multiplied by the factor that fits the design size into the space the
 * layout gets, so the whole layout keeps its aspect ratio.
 */
public class ScalableLayout extends FrameLayout {

    private float mScaleWidth;
    private float mScaleHeight;
    /**
     * Keyed by the view; entries for views that are not children are kept but never applied,
     * because onMeasure only visits children.
     */
    private final Map<TextView, Float> mTextSizes = new HashMap<>();

    public ScalableLayout(Context context, float scaleWidth, float scaleHeight) {
        super(context);
        mScaleWidth = scaleWidth;
        mScaleHeight = scaleHeight;
    }

    public float getScaleWidth() {
        return mScaleWidth;
    }

    public float getScaleHeight() {
        return mScaleHeight;
    }

    /**
     * Only the design height can change after construction; the width has no setter.
     */
    public void setScaleHeight(float scaleHeight) {
        mScaleHeight = scaleHeight;
        requestLayout();
    }

    public void addView(View child, float left, float top, float width, float height) {
        addView(child, new LayoutParams(left, top, width, height));
    }

    /**
     * textSize is in scale units and replaces any size the view had, but only when the view is a
     * child at measure time.
     */
    public void setScale_TextSize(TextView textView, float textSize) {
        mTextSizes.put(textView, textSize);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Stays 1 when both specs are UNSPECIFIED, so one scale unit equals one pixel.
        float factor = 1f;
        if (widthMode != MeasureSpec.UNSPECIFIED && heightMode != MeasureSpec.UNSPECIFIED) {
            // Example: a 720x1280 design in 1080x1920 gives min(1.5, 1.5) = 1.5. In 1080x1000 it
            // gives min(1.5, 0.78) ≈ 0.78, so the height limits the factor and the design keeps
            // its ratio.
            factor = Math.min(widthSize / mScaleWidth, heightSize / mScaleHeight);
        } else if (widthMode != MeasureSpec.UNSPECIFIED) {
            factor = widthSize / mScaleWidth;
        } else if (heightMode != MeasureSpec.UNSPECIFIED) {
            factor = heightSize / mScaleHeight;
        }

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children added with other LayoutParams keep their own size and position.
            if (child.getLayoutParams() instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                lp.leftMargin = Math.round(lp.scaleLeft * factor);
                lp.topMargin = Math.round(lp.scaleTop * factor);
                lp.width = Math.round(lp.scaleWidth * factor);
                lp.height = Math.round(lp.scaleHeight * factor);
            }
            Float textSize = mTextSizes.get(child);
            // Example: a registered size of 30 with a factor of 1.5 becomes 45 px. The cast holds
            // because only TextViews are map keys.
            if (textSize != null) {
                ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * factor);
            }
        }

        // An EXACTLY size is kept even when the scaled design fills less of it. Otherwise the
        // scaled design size is used, e.g. 720 × 1.5 = 1080.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize : Math.round(mScaleWidth * factor);
        int height = heightMode == MeasureSpec.EXACTLY ? heightSize : Math.round(mScaleHeight * factor);
        // Exact specs let FrameLayout lay out the children from the pixel widths, heights and
        // margins written above.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * A child's place in scale units.
     */
    public static class LayoutParams extends FrameLayout.LayoutParams {
        final float scaleLeft;
        final float scaleTop;
        final float scaleWidth;
        final float scaleHeight;

        public LayoutParams(float left, float top, float width, float height) {
            // Top-left gravity makes the margins act as x and y offsets; the width and height of 0
            // are replaced in onMeasure.
            super(0, 0, Gravity.LEFT | Gravity.TOP);
            scaleLeft = left;
            scaleTop = top;
            scaleWidth = width;
            scaleHeight = height;
        }
    }
}
