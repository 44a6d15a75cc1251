/*
 * A ListPreference whose dialog draws each entry's image at icon size to the left of its text. The
 * constructor reads the image resource ids once. onPrepareDialogBuilder then swaps the default
 * list for an adapter that indexes those ids by row position. The current value is pre-checked,
 * and a tap saves the entry and closes the dialog.
 */
package com.example.android.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvelin.androse.R;

/**
 * A ListPreference whose dialog shows each entry with its image. The images come from the array
 * named by the entryImages attribute, in the same order as the entries.
 */
public class ImageListPreference extends ListPreference {

	private int[] mImageIds;

	public ImageListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// entryImages must name an array resource. It is looked up by that id, and index i of the
		// array must give the image for entry i, for every entry.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageListPreference);
		TypedArray images = context.getResources().obtainTypedArray(
				a.getResourceId(R.styleable.ImageListPreference_entryImages, 0));
		// The ids are copied out so both TypedArrays can be recycled before the constructor
		// returns.
		mImageIds = new int[images.length()];
		for (int i = 0; i < mImageIds.length; i++) {
			mImageIds[i] = images.getResourceId(i, 0);
		}
		images.recycle();
		a.recycle();
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// The icon size in pixels is read once per dialog and shared by every row the adapter
		// builds.
		final int size = getContext().getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);

		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getContext(),
				android.R.layout.select_dialog_singlechoice, getEntries()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The single-choice row layout is a TextView, so the image is added as its left
				// compound drawable.
				TextView view = (TextView) super.getView(position, convertView, parent);
				// Colour drawables have no size of their own, so every image is given the icon size.
				Drawable image = getContext().getResources().getDrawable(mImageIds[position]);
				image.setBounds(0, 0, size, size);
				view.setCompoundDrawables(image, null, null, null);
				// The gap is a quarter of the icon, for example 12 px for a 48 px icon.
				view.setCompoundDrawablePadding(size / 4);
				return view;
			}
		};

		// A tap chooses the entry and closes the dialog, as in a plain ListPreference.
		builder.setSingleChoiceItems(adapter, findIndexOfValue(getValue()),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String value = getEntryValues()[which].toString();
						// A change listener can refuse the value. The dialog still closes, and the
						// old value stays.
						if (callChangeListener(value)) {
							setValue(value);
						}
						dialog.dismiss();
					}
				});
		// There is no OK button, because the tap above already commits the choice.
		builder.setPositiveButton(null, null);
	}
}
