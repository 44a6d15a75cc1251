/*
 * Exercises pin mode on the start screen. A long press selects a tile and shows the pin menu,
 * further taps add tiles to the selection or take them out, and menu buttons create a folder,
 * resize, unpin or open settings. It also checks the tilt and press feedback on touch, and the
 * FolderActivity that a folder tile starts. setUp saves tiles a, b, c and a folder holding c then
 * a, in that order, and starts home. Saved results are checked by calling startHome again and
 * reading the static tile list it fills.
 */
package com.example.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.norvelin.androse.R;
import com.zenranix.androse.AppLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J5: select tiles in pin mode and act on them; J8: open a folder tile. */
@RunWith(RobolectricTestRunner.class)
public class TileSelectionTest {

    /**
     * Builds the XML for one app tile named name, with package com.example.<name>. For example,
     * tile("b", 2) gives a size-2 tile for com.example.b. TileSettingsTest uses it too.
     */
    static String tile(String name, int size) {
        return "<tile appType=\"11\" tileSize=\"" + size + "\"><appName>" + name + "</appName><packageName>com.example."
                + name + "</packageName></tile>";
    }

    /**
     * Holds com.example.c and then com.example.a. It sits at index 3 of the tile list after setUp.
     */
    static final String FOLDER = "<tile appType=\"12\" tileSize=\"1\"><appName>Tools</appName><folderListSize>2</folderListSize>"
            + "<folder0>com.example.c</folder0><folder1>com.example.a</folder1></tile>";

    /**
     * The activity from the last startHome. Menu buttons are looked up in it, so a test reassigns
     * it after a restart before pressing buttons again.
     */
    Androse home;

    @Before
    public void setUp() throws Exception {
        for (String name : new String[] {"a", "b", "c"})
            TestDevice.installApp("com.example." + name, name);
        TestDevice.writeFile("app_list.xml", "<tiles>" + tile("a", 1) + tile("b", 1) + tile("c", 1) + FOLDER + "</tiles>");
        TestDevice.setupDone();
        home = TestDevice.startHome().get();
    }

    /**
     * Returns the visibility of a view in the current home, such as View.GONE.
     */
    int shown(int id) {
        return home.findViewById(id).getVisibility();
    }

    @Test
    public void selectedAppTilesBecomeOneSavedFolder() throws Exception {
        AppLayout folder = Androse.ViewArray.get(3);
        // A long press on a starts pin mode with a alone selected. With one tile selected, resize
        // is offered but createFolder is not.
        Androse.ViewArray.get(0).performLongClick();
        assertEquals(View.VISIBLE, shown(R.id.resize));
        assertEquals(View.GONE, shown(R.id.createFolder));
        // A second app tile, b, is added: with two apps selected, createFolder replaces resize.
        Androse.ViewArray.get(1).performClick();
        assertEquals(View.VISIBLE, shown(R.id.createFolder));
        assertEquals(View.GONE, shown(R.id.resize));
        // Adding the folder tile to the selection hides createFolder. The second click takes the
        // folder out again, leaving a and b.
        folder.performClick();
        assertEquals(View.GONE, shown(R.id.createFolder));
        folder.performClick();
        home.findViewById(R.id.createFolder).performClick();
        assertEquals(View.GONE, shown(R.id.home_pin));

        // Both folders come back on the next start with their apps in the saved order.
        TestDevice.startHome();
        // Four tiles become three: a and b merge into one new folder at index 0, and the old
        // folder of c and a is now at index 2.
        assertEquals(3, Androse.ViewArray.size());
        assertEquals("com.example.a", Androse.ViewArray.get(0).folderList.get(0).appPackage);
        assertEquals("com.example.b", Androse.ViewArray.get(0).folderList.get(1).appPackage);
        assertEquals("com.example.c", Androse.ViewArray.get(2).folderList.get(0).appPackage);
    }

    @Test
    public void resizeCyclesMediumWideLargeAndUnpinRemoves() throws Exception {
        AppLayout b = Androse.ViewArray.get(1);
        // Selects b alone, so the resize button is shown.
        b.performLongClick();
        // Each click moves one step through medium, wide, large and back to medium. Starting from
        // medium, the four clicks end at wide.
        for (int size : new int[] {AppLayout.SIZE_WIDE, AppLayout.SIZE_LARGE, AppLayout.SIZE_MEDIUM, AppLayout.SIZE_WIDE}) {
            home.findViewById(R.id.resize).performClick();
            assertEquals(size, b.getTileSize());
        }
        // At wide, the width is largeSize.
        assertEquals(Androse.largeSize, b.getLayoutParams().width);
        // home is reassigned because the menu buttons used next belong to the new activity.
        home = TestDevice.startHome().get();
        assertEquals(AppLayout.SIZE_WIDE, Androse.ViewArray.get(1).getTileSize());

        // Selects a, adds the folder at index 3, and unpins both: four tiles minus two leaves b
        // and c, with b first.
        Androse.ViewArray.get(0).performLongClick();
        Androse.ViewArray.get(3).performClick();
        home.findViewById(R.id.unpin).performClick();
        TestDevice.startHome();
        assertEquals(2, Androse.ViewArray.size());
        assertEquals("b", Androse.ViewArray.get(0).appName);
    }

    @Test
    public void theGlassThemeHasAPinMenuToo() {
        // The theme changes after the start, and a long press must still show the appSettings
        // button.
        home.mThemeColor.setThemeColor("glass");
        Androse.ViewArray.get(3).performLongClick();
        assertEquals(View.VISIBLE, shown(R.id.appSettings));
    }

    @Test
    public void touchTiltsAtTheEdgeAndPressesInTheMiddle() {
        AppLayout a = Androse.ViewArray.get(0);
        // Idling first lets layout give the tile its size, since the touch positions below are
        // worked out from getWidth and getHeight.
        shadowOf(Looper.getMainLooper()).idle();
        // With Choreographer paused, animation frames advance only as the looper clock is moved.
        ShadowChoreographer.setPaused(true);
        // A press at the top edge (y = 1), centred across, tilts the tile. After 9 frames of 16
        // ms, about 144 ms, the X rotation is over 10 degrees.
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, a.getWidth() / 2, 1, 0));
        for (int frame = 0; frame < 9; frame++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        assertTrue(a.getRotationX() > 10);
        // A press in the middle plays the press animation resizeSmall instead of a tilt.
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, a.getWidth() / 2, a.getHeight() / 2, 0));
        assertSame(Androse.resizeSmall, a.getAnimation());
    }

    @Test
    public void aFolderShowsItsAppsAndLaunchesOne() {
        // Robolectric records the intent the click starts without opening anything, so the
        // FolderActivity is built here from that intent.
        Androse.ViewArray.get(3).performClick();
        FolderActivity folder = Robolectric.buildActivity(FolderActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RelativeLayout grid = folder.findViewById(R.id.work);
        // One child per folder app, in saved order: child 0 is c and child 1 is a.
        assertEquals(2, grid.getChildCount());
        grid.getChildAt(1).performClick();
        // The launch is read from the application's shadow, not the folder activity's.
        Intent launched = shadowOf(TestDevice.app()).getNextStartedActivity();
        assertEquals("com.example.a.Main", launched.getComponent().getClassName());
    }

    FolderActivity openFolder() {
        Androse.ViewArray.get(3).performClick();
        return Robolectric.buildActivity(FolderActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aFolderWhoseAppWasUninstalledStillOpensAndATapOnItToasts() {
        // The folder keeps its entry for the app that is gone.
        TestDevice.uninstallApp("com.example.a");
        // The uninstalled app still takes a place, so there are two children.
        RelativeLayout grid = openFolder().findViewById(R.id.work);
        assertEquals(2, grid.getChildCount());
        // As on a device, starting an activity that is not there throws.
        shadowOf(TestDevice.app()).checkActivities(true);
        // Child 1 is a, the uninstalled app; the start throws and a toast is shown instead.
        grid.getChildAt(1).performClick();
        assertEquals(TestDevice.app().getString(R.string.activity_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpinInAFolderTakesOutTheLongPressedApp() {
        // The folder of c then a; a long press on child 0 selects c.
        FolderActivity folder = openFolder();
        RelativeLayout grid = folder.findViewById(R.id.work);
        grid.getChildAt(0).performLongClick();
        assertEquals(View.VISIBLE, folder.findViewById(R.id.selector).getVisibility());
        folder.findViewById(R.id.unpin).performClick();
        assertEquals(1, grid.getChildCount());
        assertEquals(1, Androse.ViewArray.get(3).folderList.size());
        assertEquals("com.example.a", Androse.ViewArray.get(3).folderList.get(0).appPackage);
        assertEquals(View.GONE, folder.findViewById(R.id.selector).getVisibility());
        // The folder is also shrunk in the application's own data, not only in the static list.
        assertEquals(1, TestDevice.app().getAppData().getViewArray().get(3).folderList.size());
    }
}
