/*
 * A GridLayout that forms one desktop page with five columns and keeps a page index through
 * setPosition and getPosition. Only the single-argument constructor sizes the grid, and it casts
 * its context to Activity, so it must be built from one; the XML constructors leave the column and
 * row counts at their defaults.
 */
package com.zenranix.desktop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.GridLayout;

import com.norvelin.androse.R;

public class DesktopScreen extends GridLayout {
	private int position;

	public DesktopScreen(Context context) {
		super(context);
		initSize((Activity) context);
	}

	public DesktopScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DesktopScreen(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPosition(int pos) {
		position = pos;
	}

	public int getPosition() {
		return position;
	}

	private void initSize(Activity context) {
		Point size = new Point();
		context.getWindowManager().getDefaultDisplay().getSize(size);
		int screenWidth = size.x;
		int screenHeight = size.y;
		int padding = (int) context.getResources().getDimension(R.dimen.desktop_paginator_padding);
		int taskbarLayoutSize = (int) context
				.getResources().getDimension(R.dimen.taskbar_layout_size);
		
		int tileSize = (int) context
		 .getResources().getDimension(R.dimen.desktop_icon_size);
		int width = screenWidth - (padding * 2);
		int columnsFit  = width / tileSize;
		// The row count is the full display height divided by the icon-size dimension, with no
		// allowance for padding or the taskbar; a 1920-pixel height with a 160-pixel icon gives 12
		// rows.
		int numRows =  screenHeight  / tileSize;
		setColumnCount(5); // This is the default column count for Androse
		setRowCount(numRows);
	}
	public int getTileSize(Activity context) {
		Point size = new Point();
		context.getWindowManager().getDefaultDisplay().getSize(size);
		int screenWidth = size.x;
		int padding = (int) context.getResources()
				.getDimension(R.dimen.desktop_paginator_padding);
		screenWidth -= padding * 2;// subtract for left and right padding.
		int tile_size = screenWidth / 5; // five tiles across the width
		return tile_size;
	}
}
