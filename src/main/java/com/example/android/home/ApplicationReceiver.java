/*
 * Listens for package added, removed and changed broadcasts and, for each one, calls the
 * launcher's loadApplications(false) and then setUpdated(false) before logging which action
 * arrived. The constructor registers the receiver with the launcher it is given, so creating an
 * instance is enough to start receiving. The launcher reference kept here is the one onReceive
 * works through.
 */
package com.example.android.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

/**
 * 
 * Receives {@link Intent#ACTION_PACKAGE_ADDED},
 * {@link Intent#ACTION_PACKAGE_REMOVED} and
 * {@link Intent#ACTION_PACKAGE_CHANGED} events in order to refresh the list
 * of installed applications.
 */
public class ApplicationReceiver extends BroadcastReceiver {
    Androse mLauncher;
    ApplicationReceiver(Androse launcher) {
        mLauncher = launcher;
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry a package: URI as their data, and a filter that names no data
        // scheme does not match intents that have data.
        filter.addDataScheme("package");
        launcher.registerReceiver(this, filter);
        Log.e("App Receiver", "registeredReceiver");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // These two calls run before the action is checked, so every matching broadcast triggers
        // the reload the same way.
        mLauncher.loadApplications(false);
        mLauncher.setUpdated(false);
        Bundle bundle = intent.getExtras();
        String pak = bundle.getString("package");
        Log.e("App Receiver", "received " + intent.getDataString()+" and "+pak);
        
        try {
		    PackageManager pm = mLauncher.getPackageManager(); 
		    String name = "com.example.name";
		    android.content.pm.ApplicationInfo ai= pm.getApplicationInfo( name, 0); 
		    Drawable icon = pm.getApplicationIcon( ai ); 
		    String label = (String)pm.getApplicationLabel( ai ); 
		
		}catch( PackageManager.NameNotFoundException ex ) { 
			ex.printStackTrace();
		}
        if(Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())){
        	Log.e("App Receiver", "received added");
        }
        if(Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())){
        	Log.e("App Receiver", "received remove");
        }
        if(Intent.ACTION_PACKAGE_CHANGED.equals(intent.getAction())){
        	Log.e("App Receiver", "received change");
        }
    }
}
