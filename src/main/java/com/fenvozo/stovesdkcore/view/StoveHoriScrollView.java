package com.fenvozo.stovesdkcore.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class StoveHoriScrollView extends HorizontalScrollView {

    private Handler handler = null;
    private Rect rect;

    public StoveHoriScrollView(Context context) {
        super(context);
    }

    public StoveHoriScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoveHoriScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * The check runs on every draw because the visible rect changes while scrolling.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        checkIsLocatedAtFooter();
    }

    // Notifies the handler once the visible area reaches the right end of the content.
    private void checkIsLocatedAtFooter() {

        // The first draw only records the starting visible rect, giving later draws something to
        // compare against.
        if (rect == null) {
            rect = new Rect();
            getLocalVisibleRect(rect);
            return ;
        }

        int prevWidth = rect.right;
        getLocalVisibleRect(rect);

        int thisWidth = getMeasuredWidth();
        View child = getChildAt(0);

        // The handler is notified only when the right edge has moved and now equals the child's
        // measured width plus the horizontal padding. A draw that changes nothing does not notify
        // again, and a scroll view with no child would fail at getChildAt(0).
        if (prevWidth > 0 && thisWidth > 0 && prevWidth != rect.right) {
            if (rect.right == child.getMeasuredWidth() + getPaddingLeft() + getPaddingRight()) {
                if (handler != null) {
                    // Handlers set here should handle message code 11111.
                    handler.sendEmptyMessage(11111);
                }
            }
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }


}
