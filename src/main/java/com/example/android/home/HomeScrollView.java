/*
 * Horizontal scroll view with fading edges turned off in every constructor. It forwards each
 * scroll change to an optional listener. Its cell counts come from the view array in the
 * application's AppData: the column count is half that array's size and the row count is
 * Androse.maxRow.
 */
package com.example.android.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class HomeScrollView extends HorizontalScrollView {

	/**
	 * Stays null until setScrollViewListener is called. Scroll changes are forwarded only while a
	 * listener is set.
	 */
	private ScrollViewListener scrollViewListener = null;
	String TAG = "HomeScrollView";
	Androse mLauncher;
	
	public HomeScrollView(Context context) {
		super(context);
		setFadingEdgeLength(0);
	}

	public HomeScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFadingEdgeLength(0);
	}

	public HomeScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFadingEdgeLength(0);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if(scrollViewListener != null) {
			scrollViewListener.onScrollChanged(HomeScrollView.this, x, y, oldx, oldy);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}
	
	 View.OnTouchListener gestureListener;

	/**
	 * Uses integer division, so an array of 7 views gives 3 columns.
	 */
	int getCountX() {
		Launcher app = (Launcher) this.getContext().getApplicationContext();
		int size = app.getAppData().getViewArray().size();
		return size / 2;
	}

	int getCountY() {
		return Androse.maxRow;
	}

	/**
	 * Rows times columns. For example, maxRow 4 with 10 views gives 4 * 5 = 20 cells.
	 */
	public int getNumCells() {
		Launcher app = (Launcher) this.getContext().getApplicationContext();
		int num = Androse.maxRow
				* (app.getAppData().getViewArray().size() / 2);
		return num;
	}

	public void setLauncher(Androse mLauncher) {
		this.mLauncher = mLauncher;
	}

}
