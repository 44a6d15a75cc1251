/*
 * A ScrollView that snaps on vertical flings between two positions, the top and one measured
 * height down, and passes every scroll change to an optional listener. A GestureDetector fed from
 * the view's own touch listener picks the snap in onFling, and touches that are not such flings
 * fall through to normal ScrollView handling. It never intercepts touches meant for children, and
 * it reports focus requests to its children as handled.
 */
package com.example.android.home;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ScrollView;
import android.widget.Scroller;

public class VerticalScrollView extends ScrollView {

	private String TAG = "VerticalScrollView";

	int mActiveFeature = 0;

	boolean touchingWidget;
	public void setTouchingWidget(boolean touchingWidget) {
		this.touchingWidget = touchingWidget;
	}

	private ScrollViewListener scrollViewListener = null;

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	/**
	 * An overshoot Scroller that task steps through while the scroll position is between the two
	 * 300 px edge zones.
	 */
	Scroller scroller = new Scroller(getContext(), new OvershootInterpolator());
	ScrollView mScrollView = this;

	public VerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Gesture detection
		mGestureDetector = new GestureDetector(context,
				new MyGestureDetector());

		// Snaps to the top when scrollY is under 300 and to the bottom when it is within 300 of
		// the view height; otherwise it advances the scroller and posts itself again until the
		// scroller finishes. For example, scrollY 250 goes to 0.
		task = new Runnable() {
			@Override
			public void run() {
				if (mScrollView.getScrollY() < 300) {
					mScrollView.smoothScrollTo(0, 0);
				} else if (mScrollView.getScrollY() > mScrollView.getHeight()
						- 300) {
					mScrollView.smoothScrollTo(0, mScrollView.getBottom());
				} else {
					scroller.computeScrollOffset();
					mScrollView.smoothScrollTo(0, scroller.getCurrY());
					if (!scroller.isFinished()) {
						mScrollView.post(this);
					}
				}
			}
		};

		this.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The gesture detector sees every touch. A fling that it snaps to a page consumes
				// the lift; everything else is left to normal ScrollView handling.
				return mGestureDetector.onTouchEvent(event)
						&& event.getAction() == MotionEvent.ACTION_UP;

			}
		});
	}
	
	/**
	 * Returning false means children always receive touches first, and this view never takes a
	 * gesture away from them.
	 */
	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    } 
	
	@Override 
    protected boolean onRequestFocusInDescendants(int direction,
            Rect previouslyFocusedRect) {
        // Returning true claims focus as handled without giving it to a child.
        return true;
    } 
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	Runnable task;

	private GestureDetector mGestureDetector;
	/**
	 * A fling counts only when the finger moved more than 5 px and the vertical speed is above 300
	 * px/s.
	 */
	private static final int SWIPE_MIN_DISTANCE = 5;
	private static final int SWIPE_THRESHOLD_VELOCITY = 300;

	Androse mAndrose;

	public void setLauncher(Androse launcher) {
		this.mAndrose = launcher;
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// GestureDetector reports a fling only if the down event was accepted, so this must
			// return true.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			int featureHeight;
			int activeFeaturePosition;

			try {

				int upDistance = (int) (e1.getY() - e2.getY());
				int downDistance = (int) (e2.getY() - e1.getY());

				Log.e(TAG, "top-bot = " + upDistance);
				Log.e(TAG, "bot-top = " + downDistance);

				// An upward fling (the start is below the end) snaps to one measured height, so a
				// height of 1920 scrolls to 1 × 1920 = 1920; a downward fling scrolls back to 0 ×
				// height = 0.
				if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {

					Log.e(TAG, "velT: " + Math.abs(velocityY));

					featureHeight = getMeasuredHeight();
					activeFeaturePosition = (1) * featureHeight;
					mActiveFeature = 1;

					smoothScrollTo(0, mActiveFeature * activeFeaturePosition);

					return true;
					// swipe from bottom to top

				} else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {

					Log.e(TAG, "velB: " + Math.abs(velocityY));

					featureHeight = getMeasuredHeight();
					activeFeaturePosition = (0) * featureHeight;
					mActiveFeature = 0;

					smoothScrollTo(0, mActiveFeature * activeFeaturePosition);

					return true;
				}
			} catch (Exception e) {
				// Any exception in the fling logic is logged and the method returns false, so the
				// touch goes on to normal scrolling.
				Log.e("Fling",
						"There was an error processing the Fling event:"
								+ e.getMessage());
			}

			return false;
		}

	}
}
