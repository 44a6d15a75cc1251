/*
 * Shows the preferences from the experimental_prefs resource and writes the Warning and AnimDD
 * checkboxes straight into the launcher's shared preferences as they change. Switching Warning off
 * also unchecks AnimDD and stores it as false in the same commit. The view returned is either the
 * standard preference list or, when no ad-removal purchase is recorded, the ad_preference layout
 * in its place.
 */
package com.example.android.home;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvelin.androse.R;

public class ExperimentalPrefFragment extends PreferenceFragment  {
public Androse mLauncher;
public static SharedPreferences sharedPrefs;
public static RelativeLayout mRelativeLayout;
WebView help;


@Override
public void onCreate(Bundle savedInstanceState) {
   super.onCreate(savedInstanceState);
   addPreferencesFromResource(R.xml.experimental_prefs);
   // Kept in a static field shared by every instance, and both listeners below read it when they
   // fire.
   sharedPrefs = ((Launcher) getActivity().getApplicationContext())
				.getAppData().getLauncherSharedPreferences();
   
   final CheckBoxPreference animDD = (CheckBoxPreference) findPreference("AnimDD");
   
  final Preference warning = findPreference("Warning");	
  warning.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {	
		@Override
		public boolean onPreferenceChange(Preference arg0, Object newValue) {							
			SharedPreferences.Editor edit =sharedPrefs.edit();
			edit.putBoolean("Warning", (Boolean) newValue);
			// For example, unticking Warning writes Warning=false and AnimDD=false together and
			// clears the AnimDD box on screen; ticking it changes only Warning.
			if(!(Boolean) newValue){
				animDD.setChecked(false);
				edit.putBoolean("AnimDD", false);
			}
			edit.commit();
			
			// Returning true accepts the change, so the checkbox keeps the new state.
			return true;
		}
		});	
  
  
  animDD.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {	
		@Override
		public boolean onPreferenceChange(Preference arg0, Object newValue) {							
			SharedPreferences.Editor edit =sharedPrefs.edit();	
			edit.putBoolean("AnimDD", (Boolean) newValue);
			edit.commit();
			return true;
		}
		});	

}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
{
	ViewGroup root = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState); 
	final RelativeLayout mParentView = (RelativeLayout) inflater.inflate(R.layout.ad_preference, null);
	
	SharedPreferences noads = getActivity().getSharedPreferences(
			"MyPrefsFile", 0);
	boolean noadsbought = noads.getBoolean("noadsPurchased", false);
	// A missing or false purchase flag discards the superclass list view and returns the inflated
	// ad layout instead.
	if (!noadsbought) {
		
		root = mParentView;
		
	}
	
	return root;
}






}
