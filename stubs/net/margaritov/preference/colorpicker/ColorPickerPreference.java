// Stand-in for the colour picker preference library (outside code, not served by any registry).
// The picking itself is done by the real AmbilWarnaDialog; this keeps the picked colour as an int.
package net.margaritov.preference.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;

import yuku.ambilwarna.AmbilWarnaDialog;

@SuppressWarnings("deprecation")
public class ColorPickerPreference extends Preference {
	int mValue = Color.BLACK;

	/**
	 * Draws no colour preview in the preference row, unlike the library's ColorPickerPreference,
	 * which shows a swatch of the current colour in its row.
	 */
	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, Color.BLACK);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		mValue = restoreValue ? getPersistedInt(mValue) : (Integer) defaultValue;
	}

	@Override
	protected void onClick() {
		new AmbilWarnaDialog(getContext(), mValue, new AmbilWarnaDialog.OnAmbilWarnaListener() {
			public void onOk(AmbilWarnaDialog dialog, int color) {
				if (callChangeListener(color)) {
					mValue = color;
					persistInt(color);
				}
			}

			public void onCancel(AmbilWarnaDialog dialog) {
			}
		}).show();
	}

	// "#AARRGGBB", which Color.parseColor reads back.
	public static String convertToARGB(int color) {
		return String.format("#%08X", color);
	}
}
