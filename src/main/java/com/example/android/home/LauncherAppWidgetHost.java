/*
 * App widget host that makes every hosted widget view a LauncherAppWidgetHostView tied to the same
 * Androse instance. As a result, each of those views sends its clicks, long clicks and touches to
 * that one instance.
 */
package com.example.android.home;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

public class LauncherAppWidgetHost extends AppWidgetHost {
    final Androse mLauncher;
    
    public LauncherAppWidgetHost(Context context, int hostId, Androse launcher) {
        super(context, hostId);
        mLauncher = launcher;
    }

    @Override
    protected AppWidgetHostView onCreateView(Context context, int appWidgetId,
            AppWidgetProviderInfo appWidget) {
    	LauncherAppWidgetHostView view = new LauncherAppWidgetHostView(context, mLauncher);
        return view;
    }
}
