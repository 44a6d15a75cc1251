/*
 * Lets the user pick a built-in tile image from a grid and returns the pick to the calling
 * activity. The image resource ids are read once into mImageIds. The inner adapter and the click
 * listener both index that array by grid position. Because the result is sent as a resource entry
 * name, AppLayout.setIconImage can resolve it again with getIdentifier when systemImage is set.
 */
package com.example.android.home;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.norvelin.androse.R;

/**
 * Grid of the built-in tile images. The chosen image goes back as its drawable name (such as
 * "icon_5") in the "image" extra, which UpdatedAppSettings stores as the tile's system image.
 */
public class SystemImagesList extends Activity {

	private int[] mImageIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.system_images);

		// Grid position i shows and returns the image at index i of imageValues.
		TypedArray images = getResources().obtainTypedArray(R.array.imageValues);
		mImageIds = new int[images.length()];
		for (int i = 0; i < mImageIds.length; i++) {
			mImageIds[i] = images.getResourceId(i, 0);
		}
		images.recycle();

		GridView grid = (GridView) findViewById(R.id.system_images_grid);
		grid.setAdapter(new ImageAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent data = new Intent();
				// The entry name, not the numeric id, is what the caller stores in the tile's
				// imagePath.
				data.putExtra("image", getResources().getResourceEntryName(mImageIds[position]));
				setResult(RESULT_OK, data);
				// One tap both chooses and closes. The caller gets RESULT_OK with the extra in its
				// onActivityResult.
				finish();
			}
		});
	}

	private class ImageAdapter extends BaseAdapter {

		public int getCount() {
			return mImageIds.length;
		}

		public Object getItem(int position) {
			return mImageIds[position];
		}

		/**
		 * Items have no id of their own, so the position serves as the id.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView image = (ImageView) convertView;
			// Only a new view needs the size. A recycled view keeps the layout params it was given
			// here.
			if (image == null) {
				int size = getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
				image = new ImageView(SystemImagesList.this);
				image.setLayoutParams(new AbsListView.LayoutParams(size, size));
			}
			// The image is set on every call, because a recycled view may still show another
			// position's image.
			image.setImageResource(mImageIds[position]);
			return image;
		}
	}
}
