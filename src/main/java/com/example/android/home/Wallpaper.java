package com.example.android.home;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.norvelin.androse.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Wallpaper extends Activity implements AdapterView.OnItemSelectedListener,
		AdapterView.OnItemClickListener {

	Context context = this;

	/**
	 * These are parallel arrays: THUMB_IDS[n] is the thumbnail for IMAGE_IDS[n]. Both must keep
	 * the same length, because getCount uses the thumbnails.
	 */
	private static final Integer[] THUMB_IDS = { R.drawable.bg_skyline_icon,
			R.drawable.bg_eco_icon };
	private static final Integer[] IMAGE_IDS = { R.drawable.bg_skyline,
			R.drawable.bg_eco };
	private boolean mIsWallpaperSet;
	private Gallery mGallery;

	/**
	 * Called on creation.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wallpaper);

		// Set up the gallery
		mGallery = (Gallery) findViewById(R.id.gallery);
		mGallery.setAdapter(new ImageAdapter(this));
		mGallery.setOnItemSelectedListener(this);
		mGallery.setOnItemClickListener(this);
	}

	/**
	 * Called before we begin interacting with the user.
	 */
	@Override
	protected void onResume() {
		// The flag is re-armed on every resume, so returning to this screen allows one more
		// selection.
		super.onResume();

		// Indicate that we haven't set a wallpaper.
		mIsWallpaperSet = false;
	}

	public void onItemSelected(AdapterView parent, View v, int position, long id) {

	}

	public class ImageAdapter extends BaseAdapter {

		/**
		 * Keeps the context used to create the image views.
		 */
		public ImageAdapter(Context c) {
			mContext = c;
		}

		/**
		 * Return the number of items in the Adapter.
		 */
		public int getCount() {

			return THUMB_IDS.length;
		}

		/**
		 * Return the item at position.
		 */
		public Object getItem(int position) {
			return position;
		}

		/**
		 * Return the item id at position.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Return the view at position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			// Every call creates a fresh ImageView and decodes the full image, and convertView is
			// not reused.
			Bitmap bmp = getImage(position);
			ImageView i = new ImageView(mContext);

			i.setAdjustViewBounds(true);

			if (bmp != null) {
				// convert bitmap to byte array
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);

				// set the bitmap to ImageView
				i.setImageBitmap(bmp);
			} else {
				Toast toast = Toast.makeText(context, "error",
						Toast.LENGTH_SHORT);
				toast.show();

				// If decoding failed, the view falls back to loading the same thumbnail resource
				// itself.
				i.setImageResource(THUMB_IDS[position]);

			}

			i.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
			i.setBackgroundResource(android.R.drawable.picture_frame);
			return i;
		}

		private Context mContext;

	}

	/**
	 * position must be within 0..THUMB_IDS.length-1, or the array access throws.
	 */
	public Bitmap getImage(int position) {

		// create a bitmap from the original image
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
				THUMB_IDS[position]);

		if (bmp == null) {

			Toast toast = Toast.makeText(this, "error", Toast.LENGTH_SHORT);
			toast.show();

			return null;

		} else {
			return bmp;

		}
	}

	public void onNothingSelected(AdapterView parent) {
	}

	public boolean onTouchEvent(MotionEvent event) {
		// This consumes every touch that reaches the activity.
		return true;
	}

	public void onItemClick(AdapterView parent, View v, int position, long id) {
		selectWallpaper(position);
	}

	/**
	 * The synchronized method plus the flag let only the first click after a resume set a
	 * wallpaper. An IOException shows an error and clears the flag, so the next click tries again.
	 */
	private synchronized void selectWallpaper(int position) {
		if (mIsWallpaperSet) {
			return;
		}

		mIsWallpaperSet = true;
		try {
			WallpaperManager mWallpaperManager = WallpaperManager
					.getInstance(getApplicationContext());
			mWallpaperManager.setResource(IMAGE_IDS[position]);
			setResult(RESULT_OK);
			finish();
		} catch (IOException e) {
			Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
			mIsWallpaperSet = false;
		}
	}

}
