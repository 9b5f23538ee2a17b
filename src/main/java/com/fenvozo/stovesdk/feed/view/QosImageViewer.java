/*
 * Shows one image at a time from a FeedImageList with a position counter, previous/next arrows,
 * horizontal fling paging and a close button. The two-argument constructor sets imageList, and
 * init inflates the layout, wires the controls and calls buildContentArea for the start page. Each
 * paging path (arrow click, fling, configuration change) updates currentPosition, calls
 * enableButton to refresh the arrows on the main thread, then calls loadImage. loadImage picks a
 * scale type from the screen and image sizes and posts the Glide load and counter text to the main
 * thread. Closing clears Glide's memory cache and notifies the QosImageViewerListener.
 */
package com.fenvozo.stovesdk.feed.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvozo.stovesdk.feed.data.FeedImage;
import com.fenvozo.stovesdk.feed.data.FeedImageList;
import com.fenvozo.stovesdk.feed.utils.QosFeedUtils;
import com.fenvozo.stovesdk.feed.view.listener.QosImageViewerListener;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class QosImageViewer extends RelativeLayout implements View.OnClickListener {

	protected static final String TAG = QosImageViewer.class.getSimpleName();

	/**
	 * Handler on the main looper, so every arrow, image and counter change it receives runs on the
	 * UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private QosImageViewerListener viewerListener;

	/**
	 * Set on the first close click and never reset, so later close clicks neither clear the cache
	 * again nor notify the listener a second time.
	 */
	private boolean isClosing;

	private WindowManager windowManager;

	private ImageButton buttonClose;
	private Button buttonLeft;
	private Button buttonRight;
	private ImageView imageViewContent;
	private TextView textViewPosition;

	private GestureDetector gestureDetector;

	/**
	 * A fling changes page only when horizontal speed exceeds 500 px/s and the finger moved more
	 * than 200 px sideways.
	 */
	private static final float SWIPE_MIN_DISTANCE = 200.0f;
	private static final float SWIPE_THRESHOLD_VELOCITY = 500.0f;

	/**
	 * Pending image load; loadImage cancels it if it has not finished before scheduling the next
	 * one.
	 */
	private ScheduledFuture<?> futureLoadImage;

	/**
	 * Zero-based index into imageList.getUrls(); every navigation path clamps it to 0..size-1.
	 */
	private int currentPosition;

	private FeedImageList imageList;

	public QosImageViewer(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Only this constructor sets imageList; with the single-argument constructor init starts at
	 * page 0 with no images.
	 */
	public QosImageViewer(Context context, FeedImageList imgList) {
		super(context);
		this.imageList = imgList;
		init(context);
	}

	private void init(Context context) {
		setClipChildren(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}

		gestureDetector = new GestureDetector(context, new ImageViewGestureListener());
		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(S.getLayoutId(this.getContext(), "relative_layout_qos_feed_image_viewer"), this);

		textViewPosition = (TextView) findViewById(S.getIdsId(this.getContext(), "textview_position"));
		imageViewContent = (ImageView) findViewById(S.getIdsId(this.getContext(), "imageview_content"));
		imageViewContent.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Returning true consumes every touch, including ACTION_DOWN, so the detector
				// receives the whole sequence it needs to report a fling.
				gestureDetector.onTouchEvent(motionEvent);
				return true;
			}
		});

		buttonClose = (ImageButton) findViewById(S.getIdsId(this.getContext(), "button_close"));
		buttonClose.setOnClickListener(this);
		buttonLeft = (Button) findViewById(S.getIdsId(getContext(), "button_left"));
		buttonLeft.setOnClickListener(this);
		buttonLeft.setVisibility(View.INVISIBLE);
		buttonRight = (Button) findViewById(S.getIdsId(getContext(), "button_right"));
		buttonRight.setOnClickListener(this);
		buttonRight.setVisibility(View.INVISIBLE);

		// Starts at the list's own index, e.g. getIndex() 2 opens the third image.
		currentPosition = imageList != null ? imageList.getIndex() : 0;

		if(imageList != null && QosFeedUtils.isNotEmptyOrNullList(imageList.getUrls())) {
			// With two or more images the arrows follow the position; a single image keeps both
			// arrows hidden.
			if(imageList.getUrls().size() > 1) {
				enableButton();
			} else {
				hideArrow();
			}
		}

		buildContentArea();
	}

	private void hideArrow() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mHandler.removeCallbacks(this);
				buttonLeft.setVisibility(View.INVISIBLE);
				buttonRight.setVisibility(View.INVISIBLE);
			}
		});
	}

	public QosImageViewerListener getViewerListener() {
		return viewerListener;
	}

	public void setViewerListener(QosImageViewerListener viewerListener) {
		this.viewerListener = viewerListener;
	}

	private void buildContentArea() {
		if(imageList != null) {
			// An out-of-range start index or an empty src loads nothing and leaves both arrows
			// invisible.
			if(currentPosition >= 0 && currentPosition < imageList.getUrls().size()) {
				String imageUrl = imageList.getUrls().get(imageList.getIndex()).getSrc();
				if(imageUrl != null && imageUrl.length() > 0) {
					enableButton();
					loadImage(imageUrl);
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void loadImage(final String src) {
		DisplayMetrics dm;
		int w = 0;
		int h = 0;
		// Below API 16 the resource display metrics give the screen size; later versions read it
		// from the default display.
		if (Build.VERSION.SDK_INT < 16) {
			dm = getContext().getResources().getDisplayMetrics();
			w = dm.widthPixels;
			h = dm.heightPixels;
		} else {
			dm = new DisplayMetrics();
			Display display = windowManager.getDefaultDisplay();
			display.getMetrics(dm);
		}
		// Example: on a 1080x1920 screen an 800x600 image is smaller in both directions and gets
		// CENTER, while a 1200x600 image is not narrower than the screen and gets FIT_CENTER.
		w = dm.widthPixels;
		h = dm.heightPixels;

		// Images smaller than the screen are shown unscaled, larger ones are fitted
		if(w > imageList.getUrls().get(currentPosition).getW() && h > imageList.getUrls().get(currentPosition).getH()) {
			imageViewContent.setScaleType(ImageView.ScaleType.CENTER);
			StoveLogger.d(TAG, "center");
		} else {
			imageViewContent.setScaleType(ImageView.ScaleType.FIT_CENTER);
			StoveLogger.d(TAG, "fit center");
		}

		StoveLogger.d(TAG, "w: " + w + ", h: " + h);
		StoveLogger.d(TAG, "iw: " + imageList.getUrls().get(currentPosition).getW() + ", ih: " + imageList.getUrls().get(currentPosition).getH());
		// Cancelling a load that has not run yet keeps a stale image from landing after a newer
		// one during fast paging.
		if (futureLoadImage != null && !futureLoadImage.isDone() && !futureLoadImage.isCancelled()) {
			futureLoadImage.cancel(true);
		}
		ScheduledExecutorService executorService = Executors.newScheduledThreadPool(2);
		// Zero delay; the worker thread only posts back to the main thread, where Glide and the
		// TextView are touched.
		futureLoadImage = executorService.schedule(new Runnable() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Glide.with(getContext()).load(src).placeholder(S.getDrawable(getContext(), "loading_thum")).into(imageViewContent);
						// One-based counter, e.g. position 2 of 5 images reads "3 / 5".
						textViewPosition.setText(new StringBuilder(String.valueOf(currentPosition + 1)).append(" / ").append(String.valueOf(imageList.getUrls().size())).toString());
					}
				});
			}
		}, 0, TimeUnit.SECONDS);
		// shutdown accepts no new tasks but lets the already scheduled load run, after which the
		// pool's threads end.
		executorService.shutdown();
	}

	@Override
	public void onClick(View view) {
		if (view.equals(buttonClose) && !isClosing) {
			isClosing = true;
			Glide.get(getContext()).clearMemory();
			if (viewerListener != null) {
				viewerListener.closeImageViewer();
			}
		} else if (view.equals(buttonLeft)) {
			// Clamped at the first image: at position 0 it stays 0 and the same image reloads.
			currentPosition = currentPosition - 1 < 0 ? currentPosition : currentPosition - 1;
			enableButton();
			String url = imageList.getUrls().get(currentPosition).getSrc();
			loadImage(url);
		} else if (view.equals(buttonRight)) {
			// Clamped at the last image: with 5 images, position 4 stays 4.
			currentPosition = currentPosition + 1 >= imageList.getUrls().size() ? currentPosition : currentPosition + 1;
			enableButton();
			String url = imageList.getUrls().get(currentPosition).getSrc();
			loadImage(url);
		}
		// Runs after every click, including close.
		enableButton();
	}

	private void enableButton() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mHandler.removeCallbacks(this);

				StoveLogger.d(TAG, "currentPosition: " + currentPosition);
				// Reads currentPosition when the posted runnable runs, so queued posts all show
				// the latest page; with one image both arrows hide.
				if(currentPosition == 0) {
					StoveLogger.d(TAG, "hide left");
					buttonLeft.setVisibility(View.INVISIBLE);
				} else {
					StoveLogger.d(TAG, "show left");
					buttonLeft.setVisibility(View.VISIBLE);
				}

				if(currentPosition == imageList.getUrls().size() - 1) {
					StoveLogger.d(TAG, "hide right");
					buttonRight.setVisibility(View.INVISIBLE);
				} else {
					StoveLogger.d(TAG, "show right");
					buttonRight.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	@Override
	public void dispatchConfigurationChanged(Configuration newConfig) {
		super.dispatchConfigurationChanged(newConfig);
		// Reloads on rotation so the scale choice in loadImage uses the new screen size.
		layoutChange(newConfig.orientation);
	}

	private void layoutChange(int orientation) {
		ViewGroup.LayoutParams params = getLayoutParams();
		// Setting the same params again requests a fresh layout pass.
		setLayoutParams(params);

		String src = imageList.getUrls().get(currentPosition).getSrc();
		loadImage(src);
	}

	class ImageViewGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			StoveLogger.d(TAG, "distance: " + (e1.getX() - e2.getX()) + ", velocity: " + Math.abs(velocityX));
			if (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				// A leftward swipe moves to the next image and a rightward one to the previous,
				// both clamped to the list bounds.
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {
					currentPosition = currentPosition + 1 >= imageList.getUrls().size() ? currentPosition : currentPosition + 1;
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) {
					currentPosition = currentPosition - 1 < 0 ? currentPosition : currentPosition - 1;
				}
			}
			// Also runs when the fling was too slow or short, reloading the current image
			// unchanged.
			enableButton();
			String url = imageList.getUrls().get(currentPosition).getSrc();
			loadImage(url);
			// Returns false; the touch listener already consumes the event.
			return false;
		}
	}
}
