/*
 * A RelativeLayout tile for a desktop grid page that records its kind (app, shortcut, folder,
 * blank or recycle bin), its grid cell and its page index. The constructor keeps the
 * ApplicationInfo only for app tiles and sets the empty flag for app and blank tiles. It takes its
 * width as a fifth of the padded display width and its height from the desktop icon dimension.
 * makeRecycleBin turns a tile into a captioned recycle icon, scaled by createIconThumbnail.
 * setPosition gives the tile its GridLayout params and fills the row, column and page fields,
 * which stay -1 until it is called.
 */
package com.zenranix.desktop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.util.Log;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.GridLayout.Spec;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.android.home.ApplicationInfo;
import com.norvelin.androse.R;
import com.zenranix.androse.FastBitmapDrawable;

public class DesktopItem extends RelativeLayout {

	public static final int TYPE_APP = 0;
	public static final int TYPE_SHORTCUT = 1;
	public static final int TYPE_FOLDER = 2;
	public static final int TYPE_BLANK = 3;
	public static final int TYPE_RECYCLE = 4;
	/**
	 * Width in pixels given to the tile's layout params; stays 0 when the item is built from a
	 * non-Activity context, because the display size is read through the Activity's window
	 * manager.
	 */
	int tileSize;
	int row = -1;
	int column = -1;
	int desktopScreen = -1;

	final int height;
	private final int mType;
	/**
	 * Set only for TYPE_APP items; null for every other type.
	 */
	ApplicationInfo info;
	/**
	 * isEmpty is set by the constructor only for app (false) and blank (true) tiles and cleared by
	 * makeRecycleBin; every other type keeps the default false.
	 */
	public boolean isEmpty, isRecycleBin;
	private Intent shortcutIntent;
	
	public DesktopItem(final Context context, final int type,
			ApplicationInfo application) {
		super(context);
		mType = type;
		if (type == TYPE_APP) {
			info = application;
			isEmpty = false;
		} else if (type == TYPE_BLANK)
			isEmpty = true;
		if (context instanceof Activity)
			tileSize = getTileSize((Activity) context);
		else
			tileSize = 0;
		height = (int) context.getResources().getDimension(
				R.dimen.desktop_icon_size);
		
	}
	/**
	 * Splits the display width, less the paginator padding on both sides, into five equal tiles; a
	 * 1080-pixel display with 20-pixel padding gives (1080 - 40) / 5 = 208, and integer division
	 * drops any remainder.
	 */
	public int getTileSize(Activity context) {
		Point size = new Point();
		context.getWindowManager().getDefaultDisplay().getSize(size);
		int screenWidth = size.x;
		int padding = (int) context.getResources()
				.getDimension(R.dimen.desktop_paginator_padding);
		screenWidth -= padding * 2;// subtract for left and right padding.
		int tile_size = screenWidth / 5;
		Log.e("Screen", "TILE SIZE = " + tile_size);
		return tile_size;
	}

	@SuppressWarnings("deprecation")
	public void makeRecycleBin(final Context context) {
		isEmpty = false;
		isRecycleBin = true;
		TextView text = new TextView(context);
		text.setText(context.getResources().getString(R.string.recycle_bin));
		text.setMaxLines(2);
		text.setTextColor(getResources().getColor(android.R.color.white));
		text.setCompoundDrawablesWithIntrinsicBounds(null,
				createIconThumbnail(context.getResources().getDrawable(
						R.drawable.recycle), context), null, null);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
				tileSize, height);
		text.setLayoutParams(textParams);
		text.setGravity(Gravity.CENTER);
		addView(text);

	}

	/**
	 * Fits an icon into a square texture the size of the platform app icon dimension. An icon
	 * larger on either side is scaled with its aspect ratio kept and centered, and an icon smaller
	 * on both sides is centered unscaled; both cases return a new bitmap-backed drawable. Any
	 * other icon comes back as it was passed in.
	 */
	@SuppressWarnings("deprecation")
	private Drawable createIconThumbnail(Drawable icon, Context context) {
		int textureWidth = -1;
		int textureHeight = -1;
		Rect sOldBounds = new Rect();
		Canvas sCanvas = new Canvas();
		if (textureWidth == -1) {
			final Resources resources = context.getResources();
			textureWidth = textureHeight = (int) resources
					.getDimension(android.R.dimen.app_icon_size);
		}
		int width = textureWidth;
		int height = textureHeight;
		float sIconTextureScale = 1.0f;
		// A PaintDrawable is given the texture size as its intrinsic size, so it matches the
		// texture exactly and is returned unchanged.
		if (icon instanceof PaintDrawable) {
			PaintDrawable painter = (PaintDrawable) icon;
			painter.setIntrinsicWidth(width);
			painter.setIntrinsicHeight(height);
		} else if (icon instanceof BitmapDrawable) {
			// Ensure the bitmap has a density.
			BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
			Bitmap bitmap = bitmapDrawable.getBitmap();
			// Without a density the bitmap would report its raw pixel size; giving it the display
			// density makes the intrinsic size read below match the screen.
			if (bitmap.getDensity() == Bitmap.DENSITY_NONE) {
				bitmapDrawable.setTargetDensity(context.getResources()
						.getDisplayMetrics());
			}
		}
		int iconWidth = icon.getIntrinsicWidth();
		int iconHeight = icon.getIntrinsicHeight();

		if (width > 0 && height > 0) {
			if (width < iconWidth || height < iconHeight
					|| sIconTextureScale != 1.0f) {
				// With a 48-pixel texture and a 96x64 icon, the ratio is 1.5, so height becomes 48
				// / 1.5 = 32 and the icon is drawn at 48x32, offset by (0, 8); a square icon keeps
				// both sides at the texture size.
				final float ratio = (float) iconWidth / iconHeight;
				if (iconWidth > iconHeight) {
					height = (int) (width / ratio);
				} else if (iconHeight > iconWidth) {
					width = (int) (height * ratio);
				}
				// Opaque icons can use 16-bit RGB_565; any other opacity needs ARGB_8888 to keep
				// transparent pixels.
				final Bitmap.Config c = icon.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565;
				final Bitmap thumb = Bitmap.createBitmap(textureWidth,
						textureHeight, c);
				final Canvas canvas = sCanvas;
				canvas.setBitmap(thumb);
				// Copy the old bounds to restore them later
				// If we were to do oldBounds = icon.getBounds(),
				// the call to setBounds() that follows would
				// change the same instance and we would lose the
				// old bounds
				sOldBounds.set(icon.getBounds());
				final int x = (textureWidth - width) / 2;
				final int y = (textureHeight - height) / 2;
				icon.setBounds(x, y, x + width, y + height);
				icon.draw(canvas);
				icon.setBounds(sOldBounds);
				icon = new FastBitmapDrawable(thumb);
			} else if (iconWidth < width && iconHeight < height) {
				final Bitmap.Config c = Bitmap.Config.ARGB_8888;
				final Bitmap thumb = Bitmap.createBitmap(textureWidth,
						textureHeight, c);
				final Canvas canvas = sCanvas;
				canvas.setBitmap(thumb);
				sOldBounds.set(icon.getBounds());
				// Centers the icon at its own size; a 32x32 icon in a 48-pixel texture lands at
				// (8, 8).
				final int x = (width - iconWidth) / 2;
				final int y = (height - iconHeight) / 2;
				icon.setBounds(x, y, x + iconWidth, y + iconHeight);
				icon.draw(canvas);
				icon.setBounds(sOldBounds);
				icon = new FastBitmapDrawable(thumb);
			}
		}

		return icon;
	}

	public ApplicationInfo getInfo() {
		return info;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}

	/**
	 * Places the tile at column col and row r of its GridLayout page and records the page index.
	 * Existing layout params are reused, so they must already be GridLayout.LayoutParams, and they
	 * keep their size; only new params get tileSize by height.
	 */
	public void setPosition(final int col, final int r, final int gridPosition) {
		Spec column = GridLayout.spec(col);
		Spec row = GridLayout.spec(r);
		GridLayout.LayoutParams params;
		if (getLayoutParams() == null) {
			params = new GridLayout.LayoutParams(row, column);
			params.width = tileSize;
			params.height = height;
		} else {
			params = (GridLayout.LayoutParams) getLayoutParams();
			params.rowSpec = row;
			params.columnSpec = column;
		}
		setLayoutParams(params);

		this.row = r;
		this.column = col;
		this.desktopScreen = gridPosition;

	}

	public int getScreen() {
		return desktopScreen;
	}

	public int getType() {
		return mType;
	}

	public Intent getIntent() {
		return shortcutIntent;
	}

}
