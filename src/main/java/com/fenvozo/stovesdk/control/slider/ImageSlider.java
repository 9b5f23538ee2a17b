/*
 * Shows adapter items as a horizontal row of fixed-size image cards that the user can drag, fling
 * and tap. Nothing is built until the first global layout. That pass records the view size,
 * creates a content layer for the cards and a touch layer above it, and sets controlReady.
 * setAdapter posts LazyUpdateWorker, which retries every 50 ms until the view is ready and then
 * calls updateDisplay to place Holder views. In the plain mode there is one Holder per item on a
 * content layer that slides as a whole; with circulation on, a small odd set is centred on screen,
 * and calcDisplay moves Holders from one end to the other so the row wraps. Each Holder fills
 * itself from the adapter and requests its image through the Volley ImageLoader.
 */
package com.fenvozo.stovesdk.control.slider;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic over the adapter's item type, so getItem results can be read as LoaderInfo for their
 * target URL and target image view.
 */
public class ImageSlider<T extends LoaderInfo> extends RelativeLayout {
    /**
     * Card size in dp, converted to pixels at first layout only when no width or height was set
     * before then.
     */
    private static final int DEFAULT_ITEM_WIDTH = 152;
    private static final int DEFAULT_ITEM_HEIGHT = 176;

    /**
     * Called on a tap with the adapter view inside the tapped Holder and that Holder's adapter
     * position.
     */
    public interface OnItemClickListener {
        public void onItemClicked(View v, int position);
    }

    private Context                 parentContext   = null;
    private RelativeLayout          touchLayer      = null;
    private RelativeLayout          contentLayer    = null;
    /**
     * Holders now in use; created once at first layout. calcDisplay reorders contentLayer's
     * children but not this list, so screen order must be read from contentLayer.
     */
    private List<Holder>            holders         = null;
    /**
     * Adapter index given to the centre Holder (circulation) or the first Holder (plain mode);
     * updateDisplay resets it to 0 before placing Holders.
     */
    private int                     holderPosition  = 0;

    private View.OnTouchListener    touchListener   = null;
    /**
     * Set by the first global layout once both layers exist; updateDisplay and LazyUpdateWorker do
     * nothing useful before then.
     */
    private boolean                 controlReady    = false;

    private ImageSliderAdapter<T>   sliderAdapter   = null;

    /**
     * Read by updateDisplay when building Holders and by the touch listener on every event, so
     * changing it without a new setAdapter leaves the two out of step.
     */
    private boolean                 enableCirculation = false;
    private boolean                 enableOverScroll  = true;

    private String                  screenRotation    = "landscape";

    /**
     * Gaps are held in pixels; initInternal sets them from 20, 20 and 10 dp, and the setters also
     * take dp.
     */
    private int                     startGap        = 20;
    private int                     endGap          = 20;
    private int                     itemGap         = 10;

    /**
     * Pixels; -1 means unset, and the first global layout replaces it with the dp default
     * converted to pixels.
     */
    private int                     holderHeight    = -1;
    private int                     holderWidth     = -1;

    /**
     * Captured once from getWidth/getHeight at first layout; later size changes are not picked up.
     */
    private int                     layoutWidth     = -1;
    private int                     layoutHeight    = -1;

    private int                     holderCount     = 0;
    /**
     * Adapter count read at the last updateDisplay, compared with holderCount to pick the drag
     * mode.
     */
    private int                     itemCount       = 0;

    /**
     * Width of all cards plus the gaps between them, without startGap and endGap.
     */
    private int                     sumContentWidth = 0;

    private ImageLoader             mLoader;
    /**
     * Horizontal span, in contentLayer coordinates, from the first child's left edge to the last
     * child's right edge after updateDisplay. calcDisplay keeps it fixed and moves a Holder to the
     * other end once that Holder is shifted past either side.
     */
    private Rect                    viewport        = new Rect(0, 0, 0, 0);

    private OnItemClickListener     itemClickListener = null;

    /**
     * Created by the first setAdapter and reused, so repeated calls share one Runnable that
     * removeCallbacks can cancel.
     */
    private LazyUpdateWorker        updateWorker = null;

    public ImageSlider(Context context) {
        super(context);
        initInternal(context, null);
    }

    public ImageSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInternal(context, attrs);
    }

    public ImageSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initInternal(context, attrs);
    }


    /**
     * Turning off clipping lets cards that sit at negative or overflowing margins still draw.
     */
    private void initInternal(Context context, AttributeSet attrs) {
        this.parentContext = context;
        setClipChildren(false);
        setClipToPadding(false);

        startGap = getPixels(20);
        endGap = startGap;
        itemGap = getPixels(10);

        controlReady = false;
        // Built with the calling context; mLoader is shared by every Holder's load.
        mLoader = RequestManager.getInstance(context).getImageLoader();

        final Context p_context = context;
        // Layers are built here rather than in the constructor because getWidth and getHeight are
        // still 0 before the first layout pass.
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (layoutWidth == -1)
                            layoutWidth = getWidth();
                        if (layoutHeight == -1)
                            layoutHeight = getHeight();

                        if (holderWidth == -1) {
                            holderWidth = getPixels(DEFAULT_ITEM_WIDTH);
                        }
                        if (holderHeight == -1) {
                            holderHeight = getPixels(DEFAULT_ITEM_HEIGHT);
                        }

                        StoveLogger.d("ImageSlider", "holderWidth=" + holderWidth
                                + ", holderHeight=" + holderHeight + ", layoutWidth="
                                + layoutWidth + ", layoutHeight=" + layoutHeight);

                        // Removed on the first call so the rebuild below runs once; a later layout
                        // pass would otherwise discard the layers and every Holder.
                        removeGlobalLayoutListener(this);

                        // Drops any children added before layout, such as ones from XML, so only
                        // the two layers remain.
                        removeAllViews();

                        contentLayer = new RelativeLayout(p_context);
                        RelativeLayout.LayoutParams CP = new RelativeLayout.LayoutParams(
                                layoutWidth, layoutHeight);
                        addView(contentLayer, CP);
                        contentLayer.setClipChildren(false);
                        contentLayer.setClipToPadding(false);

                        // Added after contentLayer, so it sits on top and receives touches before
                        // the cards do.
                        touchLayer = new RelativeLayout(p_context);
                        RelativeLayout.LayoutParams TP = new RelativeLayout.LayoutParams(
                                layoutWidth, layoutHeight);
                        addView(touchLayer, TP);

                        // Reused if already made, which keeps its drag state and any running
                        // animator.
                        if (touchListener == null)
                            touchListener = new ImageSliderTouchListener();

                        touchLayer.setOnTouchListener(touchListener);

                        controlReady = true;

                        if (holders == null) {
                            holders = new ArrayList<Holder>();
                        }
                    }
                });
    }

    /**
     * API 16 renamed the removal method; older releases need the deprecated name.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    private void removeGlobalLayoutListener(
            ViewTreeObserver.OnGlobalLayoutListener observer) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getViewTreeObserver().removeOnGlobalLayoutListener(observer);
        } else {
            getViewTreeObserver().removeGlobalOnLayoutListener(observer);
        }
    }

    /**
     * Converts dp to whole pixels, for example 20 dp at density 2.0 gives 40 px.
     */
    private int getPixels(float dipValue) {
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dipValue, getContext()
                .getResources().getDisplayMetrics()));
    }

    /**
     * Lays out Holders from the adapter's current count; must run on the UI thread after
     * controlReady, which LazyUpdateWorker ensures.
     */
    private void updateDisplay() {
        if (!controlReady || sliderAdapter == null)
            return;

        itemCount = sliderAdapter.getCount();
        // For 5 items, width 304 and gap 20: 5*304 + 4*20 = 1600. Zero items give 0 instead of a
        // negative gap count.
        sumContentWidth = (itemCount * holderWidth) + ((itemCount > 0 ? itemCount - 1 : 0) * itemGap);

        holderCount = 0;
        holderPosition = 0;

        if (enableCirculation) {
            // Enough cards to span the width plus one spare per side, made odd so the centre card
            // has equal neighbours. For width 1080, card 304 and gap 20: 1080/324 = 3, plus 2 = 5;
            // a result of 4 would become 5.
            holderCount = (layoutWidth / (holderWidth + itemGap)) + 2;
            if (holderCount % 2 == 0)
                holderCount++;
            if (itemCount == 0)
                holderCount = 0;

            // Holders are rebuilt on each pass so child order matches screen order, and the
            // content offset starts from 0 again.
            contentLayer.removeAllViews();
            holders.clear();
            // Drag in this mode moves contentLayer's own margin, so it is reset to 0 to match the
            // freshly placed cards.
            RelativeLayout.LayoutParams CCP = (LayoutParams) contentLayer.getLayoutParams();
            CCP.leftMargin = 0;
            CCP.rightMargin = 0;
            contentLayer.setLayoutParams(CCP);

            // Left margin that centres one card: 1080/2 - 304/2 = 388.
            int _margin = Math.round((float) layoutWidth / 2
                    - (float) holderWidth / 2);

            for (int i = 0; i < holderCount; i++) {
                Holder child = null;
                if (holders.size() <= i) {
                    child = new Holder(getContext());
                } else {
                    child = holders.get(i);
                }
                RelativeLayout.LayoutParams IP = new RelativeLayout.LayoutParams(
                        holderWidth, holderHeight);

                // Even i fill to the right of centre and odd i to the left, step idx = i/2 or
                // (i+1)/2. With 5 cards, step 324 and centre 388: i=0 at 388, i=1 at 64, i=2 at
                // 712, i=3 at -260, i=4 at 1036.
                if (i % 2 == 0) {
                    int idx = i / 2;
                    IP.leftMargin = (holderWidth + itemGap) * idx + _margin;
                    // RelativeLayout limits a fixed-width child to the room left inside the
                    // parent, so a card past the right edge gets a negative right margin to keep
                    // its full width. For the card at 1036: 1036+304-1080 = 260, so rightMargin is
                    // -260.
                    if (IP.leftMargin + holderWidth > layoutWidth) {
                        IP.rightMargin = (IP.leftMargin + holderWidth - layoutWidth) * -1;
                    }

                    if (holders.size() <= i) {
                        contentLayer.addView(child, IP);
                        holders.add(child);
                    } else {
                        child.setLayoutParams(IP);
                    }

                    // Positions wrap to the item count. With 3 items and holderPosition 0, the
                    // five cards read 1, 2, 0, 1, 2 from left to right.
                    int _index = (holderPosition + idx);
                    // Not reached with itemCount 0, as no holder is made then.
                    while (_index >= itemCount)
                        _index -= itemCount;
                    child.setPosition(_index);
                } else {
                    int idx = (i + 1) / 2;
                    IP.leftMargin = _margin - (holderWidth + itemGap) * idx;
                    IP.rightMargin = 0;

                    if (holders.size() <= i) {
                        // Inserted at index 0 so that contentLayer's child order runs left to
                        // right on screen, which calcDisplay and the tap hit test rely on.
                        contentLayer.addView(child, 0, IP);
                        holders.add(0, child);
                    } else {
                        child.setLayoutParams(IP);
                    }

                    int _index = (holderPosition - idx);
                    // Wraps negative offsets, for example 0 - 2 with 3 items becomes 1.
                    while (_index < 0)
                        _index += itemCount;
                    child.setPosition(_index);
                }

                // Fetches the adapter view and image for the position just set; needs the layout
                // params applied above, since load sizes its child from them.
                child.load();
            }
        } else {
            // One card per item, reusing earlier Holders and giving them fresh layout params;
            // trimHolder drops any surplus afterwards.
            holderCount = sliderAdapter.getCount();
            int _margin = startGap;

            for (int i = 0; i < holderCount; i++) {
                Holder child = null;
                if (holders.size() <= i) {
                    child = new Holder(getContext());
                } else {
                    child = holders.get(i);
                }
                RelativeLayout.LayoutParams IP = new RelativeLayout.LayoutParams(
                        holderWidth, holderHeight);

                // Cards step from startGap; with startGap 40, card 304 and gap 20, item 2 sits at
                // 40 + 2*324 = 688.
                IP.leftMargin = _margin + (holderWidth + itemGap) * i;
                if (IP.leftMargin + holderWidth > layoutWidth) {
                    IP.rightMargin = (IP.leftMargin + holderWidth - layoutWidth) * -1;
                }

                if (holders.size() <= i) {
                    contentLayer.addView(child, IP);
                    holders.add(child);
                } else {
                    child.setLayoutParams(IP);
                }
                child.setPosition(holderPosition + i);
                child.load();
            }

            RelativeLayout.LayoutParams CP = (LayoutParams) contentLayer.getLayoutParams();

            // Layer width covers all cards plus both end gaps, for example 1600 + 40 + 40 = 1680.
            // A row narrower than the view is centred: 2 items give 708, so leftMargin = 540 - 354
            // = 186.
            CP.width = sumContentWidth + startGap + endGap;
            if (CP.width < layoutWidth) {
                CP.leftMargin = (layoutWidth / 2) - (CP.width / 2);
            } else {
                CP.leftMargin = 0;
            }

            // For a 1680-wide layer at margin 0 in a 1080 view this gives -600, so the layer is
            // not squeezed to the view. A row that fits gives a positive value (186 in the example
            // above), which is clamped to 0.
            CP.rightMargin = (CP.leftMargin + CP.width - layoutWidth) * -1;
            if (CP.rightMargin > 0)
                CP.rightMargin = 0;

            contentLayer.setLayoutParams(CP);
        }

        // Removes Holders beyond the count just used, as when the adapter shrank.
        trimHolder(holderCount);

        // The first and last children are the leftmost and rightmost cards, so the viewport spans
        // the whole row, for example -260 to 1036+304 = 1340 in the five-card case.
        if (contentLayer.getChildCount() > 0) {
            RelativeLayout.LayoutParams IP_first = (RelativeLayout.LayoutParams) contentLayer.getChildAt(0).getLayoutParams();
            RelativeLayout.LayoutParams IP_last = (RelativeLayout.LayoutParams) contentLayer.getChildAt(contentLayer.getChildCount() - 1).getLayoutParams();
            viewport.left = IP_first.leftMargin;
            viewport.top = 0;
            viewport.right = IP_last.leftMargin + IP_last.width;
            viewport.bottom = holderHeight;
        }
    }

    /**
     * First shortens holders to _size, then removes from contentLayer each child no longer in the
     * list, one per pass, with one pass per child of contentLayer.
     */
    private void trimHolder(int _size) {
        while (holders.size() > _size) {
            holders.remove(holders.size() - 1);
        }

        for (int i = contentLayer.getChildCount(); i > 0; i--) {
            int idx = -1;
            for (int l = 0; l < contentLayer.getChildCount(); l++) {
                Holder child = (Holder) contentLayer.getChildAt(l);
                // Holder does not override equals, so contains matches by identity.
                if (!holders.contains(child)) {
                    idx = l;
                    break;
                }
            }

            if (idx > -1) {
                contentLayer.removeViewAt(idx);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    public ImageSliderAdapter<T> getAdapter() {
        return this.sliderAdapter;
    }

    /**
     * Layout is deferred to a posted worker, so the adapter can be set before the view is laid
     * out; the new items appear at least 50 ms later.
     */
    public void setAdapter(ImageSliderAdapter<T> adapter) {
        this.sliderAdapter = adapter;

        if (updateWorker == null)
            updateWorker = new LazyUpdateWorker();
        postDelayed(updateWorker, 50);
    }

    public boolean isEnableCirculation() {
        return enableCirculation;
    }

    public void setEnableCirculation(boolean enableCirculation) {
        this.enableCirculation = enableCirculation;
    }

    public boolean isEnableOverScroll() {
        return enableOverScroll;
    }

    public void setEnableOverScroll(boolean enableOverScroll) {
        this.enableOverScroll = enableOverScroll;
    }

    public String getScreenRotation() {
        return screenRotation;
    }

    public void setScreenRotation(String screenRotation) {
        this.screenRotation = screenRotation;
    }

    public int getStartGap() {
        return startGap;
    }

    /**
     * Takes dp but getStartGap returns pixels, so passing a getter's result back converts twice;
     * the same holds for setEndGap and setItemGap.
     */
    public void setStartGap(int startGap_dp) {
        this.startGap = getPixels(startGap_dp);
    }

    public int getEndGap() {
        return endGap;
    }

    public void setEndGap(int endGap_dp) {
        this.endGap = getPixels(endGap_dp);
    }

    public int getItemGap() {
        return itemGap;
    }

    public void setItemGap(int itemGap_dp) {
        this.itemGap = getPixels(itemGap_dp);
    }

    public int getHolderHeight() {
        return holderHeight;
    }

    /**
     * Stored as given, in pixels, unlike the gap setters. It keeps the first-layout default from
     * applying only if called before that layout, and it takes effect at the next updateDisplay.
     */
    public void setHolderHeight(int holderHeight) {
        this.holderHeight = holderHeight;
    }

    public int getHolderWidth() {
        return holderWidth;
    }

    public void setHolderWidth(int holderWidth) {
        this.holderWidth = holderWidth;
    }

    /**
     * Attached to touchLayer. It drags and flings either contentLayer as a whole or, when cards
     * wrap, through calcDisplay, and it turns short touches into item clicks.
     */
    private class ImageSliderTouchListener implements OnTouchListener {
        private PointF downPoint = new PointF(0, 0);
        private PointF prev = new PointF(0, 0);
        private boolean isMove = false;
        /**
         * Movement under 5 dp on both axes counts as a tap rather than a drag.
         */
        private int threshold = Math.round(getPixels(5));
        private LayoutParams contentParams = null;
        private ValueAnimator valueAnimator = null;

        /**
         * Last 10 moved samples of {time, x, y}; only x is read, to estimate fling speed on
         * release.
         */
        private List<Object[]> traces = new ArrayList<Object[]>();

        /**
         * contentLayer's left margin at touch-down; plain-mode drags are measured from it rather
         * than summed per event.
         */
        private int startMarginX = 0;


        public ImageSliderTouchListener() {
        }

        @SuppressWarnings("unchecked")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Returning false declines the gesture, so no move or up events follow while there
                // are no cards.
                if (holders.size() == 0)
                    return false;

                // Stops a running fling so the new touch starts from where the row is now.
                if (valueAnimator != null) {
                    valueAnimator.cancel();
                    valueAnimator = null;
                }

                downPoint.x = event.getX();
                downPoint.y = event.getY();
                prev.x = downPoint.x;
                prev.y = downPoint.y;

                // This is contentLayer's own params object, so editing it and calling
                // setLayoutParams moves the layer.
                contentParams = (LayoutParams) contentLayer.getLayoutParams();
                startMarginX = contentParams.leftMargin;

                isMove = false;
                traces.clear();
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Once past the threshold, isMove stays true, so small later moves are still
                // tracked.
                if (isMove
                        || Math.abs(event.getX() - downPoint.x) >= threshold
                        || Math.abs(event.getY() - downPoint.y) >= threshold) {
                    if (traces.size() >= 10) {
                        traces.remove(0);
                    }
                    traces.add(new Object[] { System.currentTimeMillis(),
                            event.getX(), event.getY() });

                    isMove = true;

                    // Plain mode: the layer follows the finger from startMarginX. Dragging 200 px
                    // left from 0 gives leftMargin -200 and, for a 1680-wide layer in a 1080 view,
                    // rightMargin -(−200+1680−1080) = -400.
                    if (!enableCirculation && holderCount >= itemCount) {
                        contentParams.leftMargin = Math.round(startMarginX + (event.getX() - downPoint.x));
                        contentParams.rightMargin = (contentParams.leftMargin + contentParams.width - layoutWidth) * -1;
                        if (contentParams.rightMargin > 0)
                            contentParams.rightMargin = 0;
                        contentLayer.setLayoutParams(contentParams);
                    } else {
                        // calcDisplay works on the change since prev, so prev is updated after
                        // each call.
                        calcDisplay(event.getX(), event.getY());
                        prev.x = event.getX();
                        prev.y = event.getY();
                    }

                }
                return true;
            } else if ((event.getAction() == MotionEvent.ACTION_UP)
                    || (event.getAction() == MotionEvent.ACTION_CANCEL)
                    || (event.getAction() == MotionEvent.ACTION_OUTSIDE)) {
                // A tap hit test on x only, in screen terms (card margin plus layer margin). With
                // the layer at -200, the card at 688 spans 488 to 792, so x = 500 selects it.
                if (!isMove
                        && Math.abs(event.getX() - downPoint.x) < threshold
                        && Math.abs(event.getY() - downPoint.y) < threshold) {
                    Holder clickedHolder = null;
                    int x = Math.round(event.getX());
                    for (int i = 0; i < contentLayer.getChildCount(); i++) {
                        Holder holder = (Holder) contentLayer.getChildAt(i);
                        RelativeLayout.LayoutParams IP = (LayoutParams) holder.getLayoutParams();
                        if (IP.leftMargin + contentParams.leftMargin <= x
                                && x <= IP.leftMargin + IP.width + contentParams.leftMargin) {
                            clickedHolder = holder;
                            break;
                        }
                    }

                    if (clickedHolder != null && itemClickListener != null) {
                        itemClickListener.onItemClicked(
                                clickedHolder.getChildAt(0),
                                clickedHolder.getPosition());
                    }

                    // A tap ends without a fling.
                    return false;
                }

                // The summed x deltas equal last x minus first x across the samples. Ten samples
                // moving from 500 to 320 give -180 / 160 = -1.125, times a 304 card width, so a
                // -342 px fling.
                int _calc_speed = traces.size() * 16;
                float _speed_x = 0;
                for (int i = 1; i < traces.size(); i++) {
                    Object[] before = traces.get(i - 1);
                    Object[] current = traces.get(i);

                    _speed_x += (((Float) current[1]).floatValue()
                            - ((Float) before[1]).floatValue());
                }

                _speed_x = (_speed_x / (float) _calc_speed);
                _speed_x = holderWidth * _speed_x;

                if (enableCirculation) {
                    // Animates a virtual finger x from prev.x; each frame feeds calcDisplay, which
                    // shifts by the change since the previous frame.
                    valueAnimator = ValueAnimator.ofFloat(prev.x, prev.x + _speed_x);
                } else {
                    // Chooses where the layer settles: centred if the row fits; margin 0 if it
                    // would pass the left edge; width minus layoutWidth if its right edge would
                    // come inside the view; otherwise the projected spot. For example, a 1680-wide
                    // layer projected to -800 has its right edge at 880 < 1080, so it settles at
                    // -600.
                    if (holderCount == itemCount) {
                        if (contentParams.width < layoutWidth) {
                            valueAnimator = ValueAnimator.ofFloat(
                                    contentParams.leftMargin,
                                    (layoutWidth / 2)
                                            - (contentParams.width / 2));
                        } else if (startMarginX + (event.getX() - downPoint.x)
                                + _speed_x > 0) { // Over scroll
                            valueAnimator = ValueAnimator.ofFloat(
                                    contentParams.leftMargin, 0);
                        } else if (startMarginX + (event.getX() - downPoint.x)
                                + _speed_x + contentParams.width < layoutWidth) {
                            valueAnimator = ValueAnimator.ofFloat(
                                    contentParams.leftMargin, layoutWidth
                                            - contentParams.width);
                        } else {
                            valueAnimator = ValueAnimator.ofFloat(
                                    contentParams.leftMargin,
                                    startMarginX + (event.getX() - downPoint.x)
                                            + _speed_x);
                        }
                    } else {
                        valueAnimator = ValueAnimator.ofFloat(prev.x, prev.x
                                + _speed_x);
                    }
                }

                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Uses the same mode test as the move branch, so a fling continues the way
                        // the drag moved.
                        if (enableCirculation || holderCount < itemCount) {
                            calcDisplay(
                                    (Float) animation.getAnimatedValue(), 0f);
                            prev.x = (Float) animation.getAnimatedValue();
                        } else {
                            contentParams.leftMargin = Math.round((Float) animation.getAnimatedValue());
                            contentParams.rightMargin = (contentParams.leftMargin + contentParams.width - layoutWidth) * -1;
                            if (contentParams.rightMargin > 0)
                                contentParams.rightMargin = 0;
                            contentLayer.setLayoutParams(contentParams);
                        }
                    }
                });
                // Also runs when a new touch cancels the animator, since cancelling ends the
                // animation.
                valueAnimator.addListener(new AnimatorAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isMove = false;
                    }
                });

                // Decelerating over 600 ms, so the fling slows to the chosen target.
                valueAnimator.setDuration(600);
                valueAnimator.setInterpolator(new DecelerateInterpolator());
                valueAnimator.start();
            }
            return false;
        }

        /**
         * Shifts the row by x minus prev.x. When cards wrap, it first moves any card that would
         * pass outside viewport to the far end with the next or previous adapter position, then
         * applies the new layer margin.
         */
        private void calcDisplay(float x, float y) {
            int _margin = Math.round(contentParams.leftMargin
                    + (x - prev.x));

            StoveLogger.d("ImageSlider", "IC.leftMargin=" + contentParams.leftMargin
                    + ", delta=" + (x - prev.x));

            if (x - prev.x < 0) { // 왼쪽으로
                if (!enableCirculation && holderCount >= itemCount) {
                    contentParams.leftMargin = _margin;
                    contentParams.rightMargin = (contentParams.leftMargin + contentParams.width - layoutWidth) * -1;
                    if (contentParams.rightMargin > 0)
                        contentParams.rightMargin = 0;
                    contentLayer.setLayoutParams(contentParams);
                } else {
                    // Scans from the right for the last card whose shifted left edge is past
                    // viewport.left; that card and all before it move to the end. With
                    // viewport.left -260 and a new margin -100, the card at -260 lands at -360, so
                    // only child 0 moves.
                    int ADAPTERINDEX = -1;
                    for (int i = contentLayer.getChildCount() - 1; i >= 0; i--) {
                        Holder h = (Holder) contentLayer.getChildAt(i);
                        RelativeLayout.LayoutParams IP = (LayoutParams) h.getLayoutParams();
                        if (_margin + IP.leftMargin < viewport.left) {
                            ADAPTERINDEX = i;
                            break;
                        }
                    }

                    if (ADAPTERINDEX > -1) {
                        StoveLogger.d("ImageSlider", "[L] ADAPTERINDEX=" + ADAPTERINDEX + ", viewport.left=" + viewport.left);
                        // Each pass takes the current first child, so exactly ADAPTERINDEX+1 cards
                        // move, in order.
                        for (int i = 0; i <= ADAPTERINDEX; i++) {
                            View child = contentLayer.getChildAt(0);
                            RelativeLayout.LayoutParams IP = (LayoutParams) child.getLayoutParams();

                            Holder prevItem = (Holder) contentLayer.getChildAt(contentLayer.getChildCount() - 1);
                            LayoutParams PIP = (LayoutParams) prevItem.getLayoutParams();

                            // Placed one step right of the current last card, for example 1036 +
                            // 324 = 1360.
                            IP.leftMargin = PIP.leftMargin + holderWidth + itemGap;
                            IP.rightMargin = (IP.leftMargin + holderWidth - layoutWidth) * -1;
                            if (IP.rightMargin > 0)
                                IP.rightMargin = 0;

                            contentLayer.removeView(child);
                            contentLayer.addView(child);

                            // Continues the sequence with wrap, for example last position 2 of 3
                            // items gives 0.
                            int idx = prevItem.getPosition() + 1;
                            if (idx >= sliderAdapter.getCount()) {
                                idx -= sliderAdapter.getCount();
                            }

                            ((Holder) child).setPosition(idx);
                            ((Holder) child).load();
                            // IP was edited in place; setting it again asks for a new layout with
                            // the new margins.
                            child.setLayoutParams(IP);
                        }
                    }

                    contentParams.leftMargin = _margin;
                    contentParams.rightMargin = (contentParams.leftMargin
                            + contentParams.width - layoutWidth) * -1;
                    if (contentParams.rightMargin > 0)
                        contentParams.rightMargin = 0;
                    contentLayer.setLayoutParams(contentParams);
                }
            } else if (x - prev.x > 0) { // 오른쪽으로
                if (!enableCirculation && holderCount >= itemCount) {
                    contentParams.leftMargin = _margin;
                    contentParams.rightMargin = (contentParams.leftMargin + contentParams.width - layoutWidth) * -1;
                    if (contentParams.rightMargin > 0)
                        contentParams.rightMargin = 0;
                    contentLayer.setLayoutParams(contentParams);
                } else {
                    // Scans from the left for the first card whose shifted right edge is past
                    // viewport.right; it and all after it move to the front. With viewport.right
                    // 1340 and a new margin 100, the card at 1036 reaches 1440, so only the last
                    // child moves.
                    int ADAPTERINDEX = -1;
                    for (int i = 0; i < holders.size(); i++) {
                        Holder h = (Holder) contentLayer.getChildAt(i);
                        RelativeLayout.LayoutParams IP = (LayoutParams) h.getLayoutParams();
                        if (_margin + IP.leftMargin + holderWidth > viewport.right) {
                            ADAPTERINDEX = i;
                            break;
                        }
                    }

                    if (ADAPTERINDEX > -1) {
                        StoveLogger.d("ImageSlider", "[R] ADAPTERINDEX=" + ADAPTERINDEX + ", viewport.right=" + viewport.right);
                        // Child count stays the same during the loop, so it runs childCount minus
                        // ADAPTERINDEX times, taking the current last child each time.
                        for (int i = ADAPTERINDEX; i < contentLayer
                                .getChildCount(); i++) {
                            View child = contentLayer.getChildAt(contentLayer.getChildCount() - 1);
                            RelativeLayout.LayoutParams IP = (LayoutParams) child.getLayoutParams();

                            Holder nextItem = (Holder) contentLayer.getChildAt(0);
                            LayoutParams NIP = (LayoutParams) nextItem.getLayoutParams();

                            // Placed one step left of the current first card, for example -260 -
                            // 324 = -584.
                            IP.leftMargin = NIP.leftMargin - (holderWidth + itemGap);
                            IP.rightMargin = (IP.leftMargin + holderWidth - layoutWidth) * -1;
                            if (IP.rightMargin > 0)
                                IP.rightMargin = 0;

                            contentLayer.removeView(child);
                            contentLayer.addView(child, 0);

                            // Steps back with wrap, for example position 0 of 3 items gives 2.
                            int idx = nextItem.getPosition() - 1;
                            if (idx < 0) {
                                idx += sliderAdapter.getCount();
                            }

                            ((Holder) child).setPosition(idx);
                            ((Holder) child).load();
                            child.setLayoutParams(IP);
                        }
                    }

                    contentParams.leftMargin = _margin;
                    contentParams.rightMargin = (contentParams.leftMargin
                            + contentParams.width - layoutWidth) * -1;
                    if (contentParams.rightMargin > 0)
                        contentParams.rightMargin = 0;
                    contentLayer.setLayoutParams(contentParams);
                }
            }
        }
    }

    /**
     * One card slot, holding a single adapter view for the adapter index in position.
     */
    private class Holder extends RelativeLayout {
        private int position = 0;

        public Holder(Context context) {
            super(context);
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        /**
         * Passes the old child to getView as the view to reuse, then removes it and adds whatever
         * the adapter returns, sized to this Holder's layout params, which must already be set.
         */
        public void load() {
            View childView = null;
            if (getChildCount() > 0) {
                childView = getChildAt(0);
            }
            removeAllViews();

            View adapterView = sliderAdapter.getView(this.position,
                    childView, this);
            addView(adapterView, new RelativeLayout.LayoutParams(getLayoutParams().width,
                    getLayoutParams().height));
            final LoaderInfo loaderInfo = sliderAdapter.getItem(position);
            // Volley's ImageLoader may call onResponse first with a null bitmap while the request
            // is pending, so only non-null bitmaps are set on the item's target view.
            mLoader.get(loaderInfo.getTargetUrl(), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Bitmap bitmap = response.getBitmap();
                    if (bitmap != null) {
                        loaderInfo.getTargetView().setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

        }
    }

    /**
     * No-op Animator.AnimatorListener so callers override only the callbacks they need.
     */
    private class AnimatorAdapter implements Animator.AnimatorListener {
        @Override
        public void onAnimationCancel(Animator animation) { }
        @Override
        public void onAnimationEnd(Animator animation) { }
        @Override
        public void onAnimationRepeat(Animator animation) { }
        @Override
        public void onAnimationStart(Animator animation) { }
    }

    /**
     * Runs updateDisplay once layout is done and an adapter is set; otherwise it reposts itself.
     */
    private class LazyUpdateWorker implements Runnable {
        @Override
        public void run() {
            if (updateWorker == null)
                return;

            // Drops copies queued by repeated setAdapter calls, so one run serves them all.
            removeCallbacks(updateWorker);
            if (controlReady && sliderAdapter != null) {
                updateDisplay();
            } else {
                postDelayed(updateWorker, 50); // retry until layout is ready
            }
        }
    }
}
