/*
 * Drives the settings screen of one selected tile from start to end. A long press and the
 * appSettings button start UpdatedAppSettings for a result, and the test builds that activity from
 * the captured intent. Preferences are changed by calling their listeners, and the result code is
 * handed back to home with receiveResult. Sub-screens such as system images, the icon pack and the
 * folder app list are driven the same way: capture the started intent, build that activity, pass
 * its result back. Saved state is checked with a fresh startHome; setUp saves app tile a at index
 * 0 and the folder of c then a at index 1.
 */
package com.example.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.Preference;
import android.widget.GridView;
import android.widget.ListView;

import com.norvelin.androse.R;
import com.zenranix.androse.AppLayout;
import com.zenranix.androse.UpdatedAppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** J7: the settings of a selected tile (UpdatedAppSettings); J8: a folder's app list. */
@RunWith(RobolectricTestRunner.class)
public class TileSettingsTest {

    /**
     * Set by openSettings. opened is the intent home started for a result; close passes it back so
     * the result matches that request.
     */
    Androse home;
    Intent opened;
    ActivityController<UpdatedAppSettings> controller;
    UpdatedAppSettings settings;

    @Before
    public void setUp() throws Exception {
        for (String name : new String[] {"a", "b", "c"})
            TestDevice.installApp("com.example." + name, name);
        TestDevice.writeFile("app_list.xml", "<tiles>" + TileSelectionTest.tile("a", 1) + TileSelectionTest.FOLDER + "</tiles>");
        TestDevice.setupDone();
    }

    /**
     * The order matters: start home, long-press the tile at index, then press appSettings. The
     * request for a result is read from home's shadow, and its intent builds the settings
     * activity.
     */
    void openSettings(int index) throws Exception {
        home = TestDevice.startHome().get();
        Androse.ViewArray.get(index).performLongClick();
        home.findViewById(R.id.appSettings).performClick();
        opened = shadowOf(home).getNextStartedActivityForResult().intent;
        controller = Robolectric.buildActivity(UpdatedAppSettings.class, opened).setup();
        settings = controller.get();
    }

    /**
     * Calls the preference's change listener directly with value, as the preference UI would when
     * the user picks it.
     */
    void choose(String key, Object value) {
        Preference preference = settings.findPreference(key);
        preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    /** Taps the icon image setting and the image source at that place in its list. */
    Intent pickImage(int source) {
        // Opens the icon-image dialog, clicks item source and returns the intent settings started
        // for a result. In these tests source 1 leads to SystemImagesList and source 2 returns a
        // bitmap in the extra "icon".
        Preference image = settings.findPreference("iconimage");
        image.getOnPreferenceClickListener().onPreferenceClick(image);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(source);
        return shadowOf(settings).getNextStartedActivityForResult().intent;
    }

    /**
     * Accept or back is called with a null view. Home then receives only the result code settings
     * set, with no data, so the outcome rests on that code alone.
     */
    void close(boolean accept) {
        if (accept)
            settings.accept(null);
        else
            settings.back(null);
        shadowOf(home).receiveResult(opened, shadowOf(settings).getResultCode(), null);
    }

    @Test
    public void acceptedSettingsRebuildTheTileAndAreSaved() throws Exception {
        // With animationsPurchased not set, the animation preference is disabled.
        openSettings(0);
        assertFalse(settings.findPreference("animation").isEnabled());
        choose("displayname", "Post");
        // customTile1 opens a colour dialog, and pressing its positive button gives the colour
        // later asserted as Color.BLUE.
        choose("imageList", "customTile1");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        choose("useImage", true);
        choose("iconStyle", settings.getString(R.string.extrude));
        Intent pick = pickImage(1);
        // Tapping grid position 5 picks the image that is saved as "icon_5".
        SystemImagesList images = Robolectric.buildActivity(SystemImagesList.class, pick).setup().get();
        ((GridView) images.findViewById(R.id.system_images_grid)).performItemClick(null, 5, 5);
        // The picker's result code and intent are delivered to settings under the request pick.
        shadowOf(settings).receiveResult(pick, shadowOf(images).getResultCode(), shadowOf(images).getResultIntent());
        close(true);
        // Accept updates the live tile at once, before any restart.
        assertEquals("Post", Androse.ViewArray.get(0).getAppName());

        TestDevice.startHome();
        AppLayout tile = Androse.ViewArray.get(0);
        assertEquals("Post", tile.getAppName());
        assertEquals(Color.BLUE, tile.customColor);
        assertEquals("icon_5", tile.imagePath);
        assertTrue(tile.systemImage && tile.useImage);
        assertEquals(AppLayout.ICON_EXTRUDE, tile.iconStyle);
    }

    @Test
    public void backChangesNothing() throws Exception {
        openSettings(0);
        choose("displayname", "Post");
        choose("imageList", "red");
        // Back drops both the new name and the new colour. tileColor stays null, meaning no colour
        // was saved.
        close(false);
        TestDevice.startHome();
        assertEquals("a", Androse.ViewArray.get(0).getAppName());
        assertNull(Androse.ViewArray.get(0).tileColor);
    }

    @Test
    public void aBoughtAnimationPlaysAfterAcceptAndOnTheNextStart() throws Exception {
        // Set before openSettings so the animation preference is enabled, unlike in the first
        // test.
        TestDevice.app().getSharedPreferences("MyPrefsFile", 0).edit().putBoolean("animationsPurchased", true).commit();
        openSettings(0);
        choose("animation", settings.getString(R.string.fade));
        close(true);
        // The animation starts as soon as settings are accepted.
        assertTrue(Androse.ViewArray.get(0).animation.isStarted());
        // Frames held, so the animation started on the next start is seen running.
        ShadowChoreographer.setPaused(true);
        TestDevice.startHome();
        assertTrue(Androse.ViewArray.get(0).animation.isStarted());
    }

    @Test
    public void anIconPackImageIsKeptOverARestart() throws Exception {
        openSettings(0);
        // A 40 by 40 bitmap comes back from the icon pack, and after a restart the tile's icon is
        // 20 wide.
        Intent pick = pickImage(2);
        Bitmap icon = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("icon", icon));
        close(true);
        TestDevice.startHome();
        AppLayout tile = Androse.ViewArray.get(0);
        assertTrue(tile.usesIconPack);
        // The saved icon is read back at half size.
        assertEquals(20, ((BitmapDrawable) tile.getIconImage().getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void anotherTilesIconPackAndColourDoNotPassToTheNextTileEdited() throws Exception {
        openSettings(0);
        Intent pick = pickImage(2);
        // Tile a is given an icon pack image and a custom colour. The folder is then opened and
        // accepted with no changes, and must not have either.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("icon", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        choose("imageList", "customTile1");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        close(true);
        openSettings(1);
        close(true);
        TestDevice.startHome();
        AppLayout folder = Androse.ViewArray.get(1);
        assertFalse(folder.usesIconPack);
        assertEquals(0, folder.customColor);
    }

    @Test
    public void aNamelessTileOfAGoneAppOpensAndTakesNoOtherTilesName() throws Exception {
        // Replaces setUp's file with tile a and then the nameless tile of the gone app at index 1.
        // Accepting a's settings first must not give tile 1 the name "a".
        TestDevice.writeFile("app_list.xml", "<tiles>" + TileSelectionTest.tile("a", 1) + StartScreenTest.NAMELESS_GONE + "</tiles>");
        openSettings(0);
        close(true);
        openSettings(1);
        close(true);
        assertEquals("", Androse.ViewArray.get(1).getAppName());
    }

    /** A medium tile whose icon and name slide (animation 9); frames held, so the clock moves them. */
    AppLayout openSlidingTileSettings() throws Exception {
        // A single medium app tile saved as animated, with animationName 9.
        TestDevice.writeFile("app_list.xml", "<tiles><tile appType=\"11\" tileSize=\"1\"><appName>a</appName><packageName>com.example.a</packageName>"
                + "<isAnimated>true</isAnimated><animationName>9</animationName></tile></tiles>");
        // Paused before openSettings, so the preview's animation runs only as play moves the
        // clock.
        ShadowChoreographer.setPaused(true);
        openSettings(0);
        // The preview tile inside the settings screen.
        return settings.findViewById(R.id.app_preview);
    }

    /** Moves the clock on frame by frame, 0.1 s each. */
    static void play(int millis) {
        // Steps are whole 100 ms moves, so a value is rounded up: play(1700) takes 17 steps, and
        // play(150) would take 2 steps, 200 ms in all.
        for (int time = 0; time < millis; time += 100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void theSlideOfAMediumTileGoesHalfItsHeight() throws Exception {
        AppLayout preview = openSlidingTileSettings();
        // The first step ends at 1.5 s; the next waits 0.5 s.
        play(1700);
        // The medium preview is preview_small_tile high, so the slide target is half of that; both
        // checks allow 1 px either way.
        float half = settings.getResources().getDimension(R.dimen.preview_small_tile) / 2;
        assertEquals(-half, preview.getIconImage().getTranslationY(), 1);
        assertEquals(-half, preview.getAnimTextView().getTranslationY(), 1);
    }

    @Test
    public void thePreviewStopsLoopingWhenTheScreenIsLeft() throws Exception {
        AppLayout preview = openSlidingTileSettings();
        // The preview is left mid-cycle at 1 s, then settings is closed and the activity
        // destroyed.
        play(1000);
        close(false);
        controller.pause().stop().destroy();
        // A cycle lasts 5.5 s and restarts 1 s after its end.
        play(5000);
        // With play(5000) the clock stands at 6 s. These checks run every 0.1 s from 6.1 s to 13
        // s, past the 6.5 s point at which a loop would begin again.
        for (int step = 0; step < 70; step++) {
            play(100);
            assertEquals(0, preview.getIconImage().getTranslationY(), 0);
            assertEquals(0, preview.getAnimTextView().getTranslationY(), 0);
        }
    }

    ListView openFolderAppList() {
        // The folder app list is started with a plain start, not for a result, so it is read with
        // getNextStartedActivity.
        Preference apps = settings.findPreference("folderAppList");
        apps.getOnPreferenceClickListener().onPreferenceClick(apps);
        FolderAppList list = Robolectric.buildActivity(FolderAppList.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // The rows are matched to packages with place(), which uses their order in
        // Androse.mApplications; a row is checked when its app is in the folder.
        return list.findViewById(R.id.listView1);
    }

    @Test
    public void theEditedFolderAppListIsKeptInTheFolderAndSavedOnAcceptOnly() throws Exception {
        // The folder holds c and a. Back after taking a out changes nothing.
        openSettings(1);
        // Row positions are found before the list opens, because they are used for both clicks and
        // checks.
        int a = place("com.example.a"), b = place("com.example.b");
        ListView view = openFolderAppList();
        assertTrue(view.isItemChecked(a));
        // Clicking a checked row unchecks it, taking a out of the list being edited.
        view.performItemClick(null, a, a);
        close(false);
        // After back, the live folder still holds both apps.
        assertEquals(2, Androse.ViewArray.get(1).folderList.size());
        // Accept after taking a out and putting b in keeps and saves it.
        openSettings(1);
        // a is checked again on reopening, so back restored the list shown.
        view = openFolderAppList();
        assertTrue(view.isItemChecked(a));
        view.performItemClick(null, a, a);
        // b is added after c, so the saved order is c, then b.
        view.performItemClick(null, b, b);
        close(true);
        TestDevice.startHome();
        AppLayout folder = Androse.ViewArray.get(1);
        assertEquals(2, folder.folderList.size());
        assertEquals("com.example.c", folder.folderList.get(0).appPackage);
        assertEquals("com.example.b", folder.folderList.get(1).appPackage);
    }

    /**
     * Returns the index of pkg in Androse.mApplications, or -1 if it is not there; the list rows
     * are taken to follow that same order.
     */
    static int place(String pkg) {
        for (int i = 0; i < Androse.mApplications.size(); i++)
            if (Androse.mApplications.get(i).appPackage.equals(pkg))
                return i;
        return -1;
    }
}
