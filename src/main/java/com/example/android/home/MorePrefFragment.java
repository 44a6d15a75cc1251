/*
 * Loads the more_list preferences and inflates one of two page layouts. The layout depends on the
 * "noadsPurchased" flag in "MyPrefsFile". The about panel of whichever layout was inflated is kept
 * in a static field, so code outside the fragment can show or hide it.
 */
package com.example.android.home;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norvelin.androse.R;

/**
 * About page. The about panel covers the list of more_list until closeAbout hides it.
 */
public class MorePrefFragment extends PreferenceFragment {

	/**
	 * The field is static and is replaced by each onCreateView, so it always points at the panel
	 * of the latest view made.
	 */
	public static RelativeLayout mRelativeLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.more_list);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SharedPreferences noads = getActivity().getSharedPreferences("MyPrefsFile", 0);
		// The flag defaults to false, so a device where it was never written gets the layout with
		// ads.
		boolean noadsbought = noads.getBoolean("noadsPurchased", false);

		View view = null;
		if (noadsbought) {
			view = inflater.inflate(R.layout.more_pref, null);
		} else {
			view = inflater.inflate(R.layout.more_pref_ads, null);
		}
		mRelativeLayout = (RelativeLayout) view.findViewById(R.id.about);
		return view;
	}
}
