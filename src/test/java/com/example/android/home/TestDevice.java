/*
 * Plays the device for the tests by putting apps, a wallpaper, private files and shared
 * preferences into Robolectric's shadows of the running application, and then starts the home
 * activity. Every helper works on the one Application that app() returns. A test arranges state
 * with these helpers first and calls startHome last, because startHome builds and sets up the
 * activity in a single call. The helpers are static and keep no state of their own.
 */
package com.example.android.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Plays the device's part for tests and the start run: installed apps, a wallpaper, saved files,
 * and the HOME start.
 */
public class TestDevice {

    /**
     * The cast holds only when the test application class is Launcher; any other application class
     * throws a ClassCastException.
     */
    public static Launcher app() {
        return (Launcher) RuntimeEnvironment.getApplication();
    }

    /** Installs a package with one launcher activity, "<pkg>.Main", labelled label. */
    public static ComponentName installApp(String pkg, String label) {
        // The package is registered first, then its activity. The label is set on both the
        // application and the activity, so a lookup of either one finds it.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        ActivityInfo activity = shadowOf(app().getPackageManager()).addActivityIfNotPresent(component);
        activity.nonLocalizedLabel = label;
        // Exported, so the activity can be started from outside its own package.
        activity.exported = true;
        // MAIN with the LAUNCHER category is the standard filter that lists an activity as
        // launchable. Without it the package is installed but offers no entry point.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, filter);
        return component;
    }

    /** Installs "<pkg>.Send", an activity that takes plain-text ACTION_SEND (mail, messages). */
    public static void installSendApp(String pkg) {
        ComponentName send = new ComponentName(pkg, pkg + ".Send");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(send);
        // create sets the MIME type "text/plain". CATEGORY_DEFAULT is needed because Android adds
        // it to implicit intents passed to startActivity, so a filter without it never matches
        // them.
        IntentFilter filter = IntentFilter.create(Intent.ACTION_SEND, "text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(send, filter);
    }

    public static void uninstallApp(String pkg) {
        // Only the .Main activity that installApp added is removed by name, then the package
        // itself.
        shadowOf(app().getPackageManager()).removeActivity(new ComponentName(pkg, pkg + ".Main"));
        shadowOf(app().getPackageManager()).removePackage(pkg);
    }

    public static void setWallpaper() throws IOException {
        // A small 64 by 96 bitmap filled with one colour is enough to give the home a wallpaper.
        Bitmap bitmap = Bitmap.createBitmap(64, 96, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        WallpaperManager.getInstance(app()).setBitmap(bitmap);
    }

    /**
     * A device gives the wallpaper set above from WallpaperManager.getDrawable(); Robolectric keeps
     * it but gives null. Tests that need it run with @Config(shadows = TestDevice.Wallpaper.class).
     */
    @Implements(WallpaperManager.class)
    public static class Wallpaper extends ShadowWallpaperManager {
        @Implementation
        protected Drawable getDrawable() {
            // Reads back the system wallpaper the shadow kept from setBitmap. It is null when
            // setWallpaper was not called, and so is the drawable.
            Bitmap bitmap = getBitmap(WallpaperManager.FLAG_SYSTEM);
            return bitmap == null ? null : new BitmapDrawable(app().getResources(), bitmap);
        }
    }

    public static void writeFile(String name, String content) throws IOException {
        // MODE_PRIVATE truncates an existing file, so each call replaces the whole content rather
        // than appending to it.
        OutputStream out = app().openFileOutput(name, Context.MODE_PRIVATE);
        out.write(content.getBytes("UTF-8"));
        out.close();
    }

    /** Marks the setup wizard as done, as Setup does at its end. */
    public static void setupDone() {
        // commit writes synchronously, so the newStart value of 1 is already stored when a later
        // startHome in the same test builds the activity.
        app().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putInt("newStart", 1).commit();
    }

    /** Starts the activity that the HOME intent resolves to, as Android starts a home app. */
    public static ActivityController<Androse> startHome() throws ClassNotFoundException {
        // setPackage limits resolution to this app's own package, so a HOME activity from another
        // installed package cannot be chosen.
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setPackage(app().getPackageName());
        // The manifest must declare a HOME activity in this package. If none resolves, resolved is
        // null and the next line throws.
        ResolveInfo resolved = app().getPackageManager().resolveActivity(home, 0);
        // The class is loaded by the name that resolution returns, so the test starts whatever
        // activity the manifest declares for HOME; the cast takes it to be Androse or a subclass.
        @SuppressWarnings("unchecked")
        Class<Androse> cls = (Class<Androse>) Class.forName(resolved.activityInfo.name);
        // The HOME intent is passed in, so the activity sees the intent Android would give it.
        // setup() runs the lifecycle through resume and makes the activity visible.
        return Robolectric.buildActivity(cls, home).setup();
    }
}
