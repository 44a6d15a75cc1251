/*
 * Builds a Robolectric device from system properties, starts the launcher's HOME activity once and
 * prints what the start screen then holds, so a person can read it; it asserts nothing. Every
 * property is applied before startHome, because that one call builds the activity and sets it up.
 * The printout then reads the static tile list and sizes, which are filled by the time startHome
 * returns.
 */
package com.example.android.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenranix.androse.AppLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The README's start run (left out of the test suite): installs the apps given in -Dapps
 * ("package=Label,..."), sets a wallpaper, takes the saved tiles from -Dtiles (an app_list.xml),
 * marks setup done unless -DfirstRun=true, starts the HOME activity and prints the start screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestDevice.Wallpaper.class)
public class StartLauncherRun {

    @Test
    public void start() throws Exception {
        // -Dapps must be given: with no value, getProperty returns null and split throws a
        // NullPointerException.
        String apps = System.getProperty("apps");
        for (String app : apps.split(",")) {
            // An entry without "=" uses the package as its own label. For example,
            // "com.example.mail" is labelled "com.example.mail", while "com.example.mail=Mail" is
            // labelled "Mail".
            String[] parts = app.split("=");
            TestDevice.installApp(parts[0].trim(), parts.length > 1 ? parts[1].trim() : parts[0].trim());
        }
        TestDevice.setWallpaper();
        // The empty default skips the write, so the launcher starts without a saved app_list.xml
        // written by this run.
        String tiles = System.getProperty("tiles", "");
        if (!tiles.isEmpty())
            TestDevice.writeFile("app_list.xml", new String(Files.readAllBytes(Paths.get(tiles)), StandardCharsets.UTF_8));
        // Boolean.getBoolean is true only when the property text is "true", in any case. Any other
        // value, or none, marks setup done.
        if (!Boolean.getBoolean("firstRun"))
            TestDevice.setupDone();

        Androse home = TestDevice.startHome().get();
        System.out.println("HOME resolved to " + home.getClass().getName());
        System.out.println("rows " + Androse.maxRow + ", tile sizes " + Androse.smallSize + "/" + Androse.largeSize + " px");
        // types is indexed by appType minus TYPE_APP, so the type constants are read as
        // consecutive from TYPE_APP in this order. sizes is indexed from tile size 1, so size 1
        // prints "medium" and size 3 prints "large".
        String[] types = {"app", "folder", "widget", "shortcut", "desktop"};
        String[] sizes = {"medium", "wide", "large"};
        for (AppLayout tile : Androse.ViewArray) {
            System.out.println("tile \"" + tile.getAppName() + "\" type " + types[tile.appType - AppLayout.TYPE_APP]
                    + " size " + sizes[tile.getTileSize() - 1] + " column " + tile.mColumn + " row " + tile.mRow);
        }
        System.out.println("all apps: " + Androse.mApplications.size());
        // The first activity the home started, such as Setup on a first run, or nothing.
        Intent opened = shadowOf(home).getNextStartedActivity();
        System.out.println("opened: " + (opened == null ? "nothing" : opened.getComponent().getClassName()));
    }
}
