/*
 * Holds one entry in a search result list, tagged at construction as an app, search or contact
 * item and filled through setters with a name, intent, icon and application info. getSearchIcon
 * builds an icon by rendering a colored layout that holds the search drawable into a bitmap, and
 * compare sorts items by name.
 */
package com.zenranix.quickmenu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.android.home.ApplicationInfo;
import com.norvelin.androse.R;

import java.util.Comparator;

public class SearchItem implements Comparator<SearchItem> {

	static int APP = 0, SEARCH = 1, CONTACT = 2;
	final int type; // Type is either app, search, or contact.
	CharSequence name;
	Intent intent;
	Drawable icon;
	ApplicationInfo info;
	int number;

	public SearchItem(int itemType) {
		type = itemType;
	}

	public void setName(CharSequence itemName) {
		name = itemName;
	}

	public void setIntent(Intent appIntent) {
		intent = appIntent;
	}

	public void setPhone(String phone) {
		return;
	}

	public void setIcon(Drawable appIcon) {
		icon = appIcon;
	}

	public void setInfo(ApplicationInfo appInfo) {
		info = appInfo;
	}

	public CharSequence getName() {
		return name;
	}

	public Drawable getIcon() {
		return icon;
	}

	public Intent getIntent() {
		return intent;
	}

	public Drawable getSearchIcon(Context context, int color) {

		final RelativeLayout layout = new RelativeLayout(context);
		layout.setBackgroundColor(color);
		ImageView image = new ImageView(context);
		image.setImageDrawable(context.getResources().getDrawable(
				R.drawable.google));
		layout.addView(image);
		// Measuring with an unspecified spec lets the layout take the image's natural size; laying
		// it out at that size gives it the nonzero width and height that getBitmapFromView needs.
		layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());

		Bitmap b = getBitmapFromView(layout);
		Drawable d = new BitmapDrawable(context.getResources(), b);
		return d;

	}

	/**
	 * Draws the background, or white if there is none, and then the whole view onto a new bitmap
	 * of the view's current size; a view that has not been laid out has zero size, and
	 * Bitmap.createBitmap throws for that.
	 */
	public Bitmap getBitmapFromView(View view) {
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(),
				view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		Drawable bgDrawable = view.getBackground();
		if (bgDrawable != null)
			bgDrawable.draw(canvas);
		else
			canvas.drawColor(Color.WHITE);
		view.draw(canvas);
		return returnedBitmap;
	}

	public ApplicationInfo getInfo() {
		return info;
	}

	@Override
	public int compare(SearchItem lhs, SearchItem rhs) {
		return ((String) lhs.getName()).compareTo((String) rhs.getName());
	}

}
