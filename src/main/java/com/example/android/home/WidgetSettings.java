/*
 * Lets the user edit the display name and tile color of the tile held in Androse.savedApp, then
 * writes the edits back into that tile. onCreate picks a layout, themes the window and seeds the
 * default shared preferences from the tile through LoadPreferences. It then inflates the
 * preference screen and listens for color changes; picking "customTile1" opens a color picker that
 * stores an int under the same key. accept, wired as a view click handler, copies the stored
 * values onto Androse.savedApp, rebuilds it with the tile maker and puts it back in the app list.
 */
package com.example.android.home;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.norvelin.androse.R;
import com.zenranix.androse.AppLayout;
import com.zenranix.androse.ThemeColor;
import com.zenranix.androse.TileMaker;

import java.util.ArrayList;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Preference screen holding the tile being edited; state comes from static fields on Androse and
 * from the default shared preferences.
 */
public class WidgetSettings extends PreferenceActivity {
    public boolean clockWidget;
    public boolean calendarWidget;
    public boolean systemWidget;
    public int SIZE_MEDIUM = 1;
    public int SIZE_WIDE = 2;
    public int SIZE_LARGE = 3;
    public LauncherAppWidgetHostView widgetView;
    public RelativeLayout mRelativeLayout;
    private TileMaker mTileMaker;
    public AppLayout app;
    static int isWidgetSettings;
    Context context;
    public int appWidgetId;
    AppWidgetManager mAppWidgetManager;
    public static View largeselected;
    public static View smallselected;
    public static View appPreview;
    public static String displayname;
    public static String imageColor;
    View larger;
    View pin;
    View selected;
    View close;
    public WidgetSettings () {}
    LauncherAppWidgetHost mAppWidgetHost;
    final String TAG = "Launcher";
    /**
     * Static, so the anonymous listeners and colorPicker can reach the preferences set in
     * onCreate; it is null until onCreate has run.
     */
    public static SharedPreferences sharedPrefs;
    public static int tileSize;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Mode 0 is MODE_PRIVATE; the "noadsPurchased" flag in this separate file only decides
        // which layout is shown.
        SharedPreferences userPrefs = getSharedPreferences("MyPrefsFile",0);

        // Maybe load the layout with ads?
        if (userPrefs.getBoolean("noadsPurchased", false)) setContentView(R.layout.appsettings);
        else setContentView(R.layout.appsettings_ads);

        // The application context is cast to Launcher, so this screen only works inside that
        // application.
        ThemeColor mThemeColor = ((Launcher)getApplicationContext()).getAppData().getThemeColorManager();
        Drawable menuBackground = mThemeColor.getMenuColor();
        getWindow().setBackgroundDrawable(menuBackground);
        isWidgetSettings = 1;
        context = getApplicationContext();
        mTileMaker = Androse.mTileMaker;
        // Must be set before LoadPreferences runs, since LoadPreferences calls sharedPrefs.edit().
        WidgetSettings.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.appsettingsmenu);

        mAppWidgetManager = Androse.mAppWidgetManager;
        mAppWidgetHost = Androse.mAppWidgetHost;

        AppLayout app = Androse.savedApp;
        this.appWidgetId = app.appWidgetId;

        if (app.widgetView == null) {
            Log.e(TAG, "Androse.savedWidget is null");
        }

        // This is the widget container large or small
        // we must check if the app is large or not
        // and assign the variable correctly
        if (app.getTileSize() == AppLayout.SIZE_WIDE) {
            // Wide tiles use the large preview view and every other size uses the normal one; both
            // branches seed the same two keys.
            LoadPreferences(app, "displayname_widget", app.appName, "isLarge_widget", true, app.tileColor, app.widgetView);
            appPreview = findViewById(R.id.large_app_preview);
        } else {
            LoadPreferences(app, "displayname_widget", app.appName, "isLarge_widget", false, app.tileColor, app.widgetView);
            appPreview = findViewById(R.id.app_preview);
        }

        // The second assignment replaces the first, so widgetView ends up as the saved tile's own
        // widget view, which accept tests for null.
        widgetView = Androse.savedWidget;
        widgetView = Androse.savedApp.widgetView;


            // Inflated after LoadPreferences has committed, so the preferences read the seeded
            // name and color when they attach.
            addPreferencesFromResource(R.xml.selected_widget_preferences);


            ImageListPreference imageList = (ImageListPreference) findPreference("imageList");
            // Stores the chosen value itself and commits at once, so the key is already written
            // when the custom color dialog opens.
            imageList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    String color = newValue.toString();
                    Log.e(TAG, "color = " + newValue.toString());
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString("imageList", color);
                    editor.commit();

                    // load the custom tile color menu
                    if (color.equals("customTile1")) colorPicker();


                    // Returning true lets the preference keep the new value as well.
                    return true;
                }
            });

    }

    public void colorPicker() {
        // The picker starts at blue; cancelling leaves the stored custom color unchanged.
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(WidgetSettings.this, Color.BLUE, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            public void onCancel(AmbilWarnaDialog dialog) {

                // cancel was selected by the user
            }

            public void onOk(AmbilWarnaDialog dialog, int color) {

                SharedPreferences.Editor editor = sharedPrefs.edit();
                // Saved under "customTile1", the same string used as the list value, and read back
                // as customColor in SavePreferences.
                editor.putInt("customTile1", color);
                editor.commit();
            }
        });
        dialog.show();
    }

    public void back(View v) {
        finish();
    }

    /**
     * Defaults apply when a key was never written: empty name, "grey" color and custom color 0.
     */
    public void SavePreferences(){

        ArrayList<AppLayout> mAppList = ((Launcher)getApplicationContext()).getAppData().getViewArray();

        Androse.savedApp.appName = sharedPrefs.getString("displayname_widget", "");
        Androse.savedApp.tileColor = sharedPrefs.getString("imageList", "grey");
        Androse.savedApp.customColor = sharedPrefs.getInt("customTile1", 0);
        // makeFolder's return value replaces Androse.savedApp, so the list receives the rebuilt
        // tile, not the edited one.
        Androse.savedApp = mTileMaker.makeFolder(Androse.savedApp);
        // Removing and re-inserting at Androse.savedInt keeps the tile at the same position in the
        // list.
        mAppList.remove(Androse.savedInt);
        mAppList.add(Androse.savedInt, Androse.savedApp);
    }


    public void accept(View v){

        // Without a widget view the screen closes and nothing is saved.
        if (widgetView != null) {

            SavePreferences();

            finish();

            // finish() only schedules the close, so the reset still runs after saving.
            Androse.onAppWidgetReset();

        } else {
            finish();
        }
    }

    /**
     * isLarge_key and isLarge are not read here; only the display name and tile color are written,
     * and commit makes them visible before the preferences are inflated.
     */
    private void LoadPreferences(AppLayout appLayout, String displayname_key, String s, String isLarge_key, boolean isLarge, String tileColor, LauncherAppWidgetHostView widget) {
        app = appLayout;
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(displayname_key, s);
        editor.putString("imageList",tileColor);

        // widgetView is only replaced when the tile's widget view is still attached to a parent.
        if (appLayout.widgetView != null && appLayout.widgetView.getParent() != null){
            widgetView = widget;
            widgetView = Androse.savedWidget;
            Log.e(TAG, "WIDGET HAS A PARENT");
        }
        editor.commit();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();
    }
}
