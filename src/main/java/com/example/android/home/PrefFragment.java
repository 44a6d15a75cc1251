/*
 * Settings screen built from R.xml.prefs. On creation it stores the launcher's shared preferences
 * in the static sharedPrefs and checks whether this package is the preferred home app; if so, it
 * removes the "isDefaultApp" item. Clicking that item calls makePrefered, which enables FakeHome,
 * launches a HOME intent through startActivitySafely, then disables FakeHome again.
 */
package com.example.android.home;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.widget.Toast;

import com.norvelin.androse.R;

import java.util.ArrayList;
import java.util.List;

public class PrefFragment extends PreferenceFragment {
	public Androse mLauncher;
	private Context context;
	public static SharedPreferences sharedPrefs;
	
	
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        addPreferencesFromResource(R.xml.prefs);
        // Requires the application context to be a Launcher; otherwise the cast throws.
        sharedPrefs = ((Launcher) context).getAppData().getLauncherSharedPreferences();
        
        findPreference("tileSize");
        CustomPreferenceItem isDefaultApp = (CustomPreferenceItem) findPreference("isDefaultApp");
        
        if(isMyLauncherDefault()){
        	Log.e("PREF","DEFAULT!");
        	PreferenceCategory mCategory = (PreferenceCategory) findPreference("prefCategory");
        	// The listener below is still attached to the item after it is removed from the
        	// category.
        	mCategory.removePreference(isDefaultApp);
        }
        
    	isDefaultApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
    		public boolean onPreferenceClick(Preference preference) {
    			makePrefered(context);
    			// Returning false reports the click as not handled.
    			return false;
    	    }
    	});
 
    }
	
    /**
     * The call fills both lists with the preferred activities recorded for this package. The
     * method returns true as soon as one returned component belongs to this package, and false for
     * an empty result.
     */
    boolean isMyLauncherDefault() {
        final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        
        List<IntentFilter> filters = new ArrayList<IntentFilter>();
        filters.add(filter);
        
        final String myPackageName = getActivity().getPackageName();
        Log.e("PREF","myPN = " + myPackageName);
        List<ComponentName> activities = new ArrayList<ComponentName>();
        final PackageManager packageManager = getActivity().getPackageManager();
        
        // restrict the query to this package's preferred activities
        packageManager.getPreferredActivities(filters, activities, myPackageName);
        
        for (ComponentName activity : activities) {
            if (myPackageName.equals(activity.getPackageName())) {
                return true;
            }
        }
    
        return false;
    }
	
	public void makePrefered(Context c) {
	    PackageManager p = c.getPackageManager();
	    // FakeHome is enabled only around the launch: it is enabled before the HOME intent starts
	    // and disabled right after startActivitySafely returns. DONT_KILL_APP keeps this process
	    // alive through both state changes.
	    ComponentName cN = new ComponentName(c, FakeHome.class);
	    p.setComponentEnabledSetting(cN, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	    Intent selector = new Intent(Intent.ACTION_MAIN);
	    selector.addCategory(Intent.CATEGORY_HOME);
	    startActivitySafely(selector);
	    p.setComponentEnabledSetting(cN, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}

	
	/**
	 * Adds FLAG_ACTIVITY_NEW_TASK. A missing target or a security refusal shows the same short
	 * toast, so no exception reaches the caller.
	 */
	public void startActivitySafely(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.activity_not_found,
					Toast.LENGTH_SHORT).show();
		} catch (SecurityException e) {
			Toast.makeText(context, R.string.activity_not_found,
					Toast.LENGTH_SHORT).show();
		}
	}
    
}
