/*
 * Checks that the launcher rebuilds its start screen from a saved app_list.xml, and that taps on
 * tiles start the right activity or show a toast. Before each test, Mail and Maps are installed
 * and the five-tile file is written. A test may overwrite that file, but it must do so before
 * startHome. Tests that expect the start screen call setupDone first, while firstStartOpensSetup
 * leaves it out. Results are read from the static Androse.ViewArray and from the intents that the
 * home activity's shadow records as started.
 */
package com.example.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RelativeLayout;

import com.norvelin.androse.R;
import com.zenranix.androse.AppLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J1 start screen and J2 launch from a tile. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    /**
     * Five tiles: an installed medium app, a wide app (tileSize 2, asserted SIZE_WIDE), a folder
     * listing two packages, a shortcut carrying a DIAL intent URI, and an app whose package
     * com.example.gone is never installed.
     */
    static final String TILES = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><tiles>"
            + "<tile appType=\"11\" tileSize=\"1\"><appName>Mail</appName><packageName>com.example.mail</packageName><tileColor>blue</tileColor></tile>"
            + "<tile appType=\"11\" tileSize=\"2\"><appName>Maps</appName><packageName>com.example.maps</packageName><tileColor>red</tileColor></tile>"
            + "<tile appType=\"12\" tileSize=\"1\"><appName>Tools</appName><folderListSize>2</folderListSize><folder0>com.example.mail</folder0><folder1>com.example.maps</folder1></tile>"
            + "<tile appType=\"14\" tileSize=\"1\"><appName>Call</appName><packageName>com.example.phone</packageName><shortcutIntent>intent:#Intent;action=android.intent.action.DIAL;end</shortcutIntent></tile>"
            + "<tile appType=\"11\" tileSize=\"1\"><appName>Gone</appName><packageName>com.example.gone</packageName></tile>"
            + "</tiles>";

    /** An app tile with no saved name whose app is no longer installed. */
    static final String NAMELESS_GONE = "<tile appType=\"11\" tileSize=\"1\"><packageName>com.example.gone</packageName></tile>";

    /**
     * Runs before every test, so each one starts with the same two apps and the same saved file.
     */
    @Before
    public void setUp() throws Exception {
        TestDevice.installApp("com.example.mail", "Mail");
        TestDevice.installApp("com.example.maps", "Maps");
        TestDevice.writeFile("app_list.xml", TILES);
    }

    @Test
    public void savedTilesComeBackInColumnPairs() throws Exception {
        // Without this flag the home starts Setup instead, as firstStartOpensSetup shows.
        TestDevice.setupDone();
        Androse home = TestDevice.startHome().get();

        // The Gone tile is kept even though its package is not installed, which makes five.
        assertEquals(5, Androse.ViewArray.size());
        AppLayout mail = Androse.ViewArray.get(0), maps = Androse.ViewArray.get(1);
        AppLayout folder = Androse.ViewArray.get(2), call = Androse.ViewArray.get(3);
        assertEquals(AppLayout.TYPE_APP, mail.appType);
        assertEquals(AppLayout.SIZE_WIDE, maps.getTileSize());
        assertEquals(2, folder.folderList.size());
        assertEquals(AppLayout.TYPE_SHORTCUT, call.appType);
        // Medium tile on the left of row 0; a wide tile cannot share the row and takes row 1.
        assertEquals(0, mail.mColumn);
        assertEquals(0, mail.mRow);
        assertEquals(0, maps.mColumn);
        assertEquals(1, maps.mRow);
        assertEquals(0, folder.mColumn);
        assertEquals(2, folder.mRow);
        assertEquals(1, call.mColumn);
        assertEquals(2, call.mRow);
        // All five tiles hang in the one work layout, one child per tile.
        RelativeLayout work = home.findViewById(R.id.work);
        assertSame(work, mail.getParent());
        assertEquals(5, work.getChildCount());
        // A wide tile is given largeSize as its width.
        assertEquals(Androse.largeSize, maps.getLayoutParams().width);
        // A plain start with setup done opens no other activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void tilesPastMaxRowStartTheNextPair() throws Exception {
        TestDevice.setupDone();
        // With the saved rowPort of 2, the start screen has the two rows that the comment below
        // traces.
        TestDevice.app().getSharedPreferences("MyPrefsFile", 0).edit().putFloat("rowPort", 2).commit();
        TestDevice.startHome();
        // Two rows: Mail alone in row 0 (Maps is wide), Maps in row 1; Tools and Call begin the next pair.
        assertEquals(2, Androse.ViewArray.get(2).mColumn);
        assertEquals(0, Androse.ViewArray.get(2).mRow);
        // Tools goes to column 2 at row 0 and Call beside it at column 3, the left and right slots
        // of the second pair.
        assertEquals(3, Androse.ViewArray.get(3).mColumn);
    }

    @Test
    public void aNamelessTileOfAnAppNoLongerInstalledStillStarts() throws Exception {
        // This replaces the file from setUp, so only the one nameless tile loads.
        TestDevice.writeFile("app_list.xml", "<tiles>" + NAMELESS_GONE + "</tiles>");
        TestDevice.setupDone();
        TestDevice.startHome();
        assertEquals(1, Androse.ViewArray.size());
        // No appName is saved and no installed package supplies a label, yet the tile loads and
        // its name is asserted as empty.
        assertEquals("", Androse.ViewArray.get(0).getAppName());
    }

    @Test
    public void firstStartOpensSetup() throws Exception {
        // No setupDone here, so the flag that marks setup done is absent.
        Androse home = TestDevice.startHome().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Setup.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void tappingTilesLaunchesOrToasts() throws Exception {
        TestDevice.setupDone();
        Androse home = TestDevice.startHome().get();

        // Mail is installed, so its click starts com.example.mail.Main, the launcher activity that
        // installApp registers.
        Androse.ViewArray.get(0).performClick();
        Intent launched = shadowOf(home).getNextStartedActivity();
        assertEquals("com.example.mail.Main", launched.getComponent().getClassName());

        // The Call shortcut starts the intent parsed from its saved URI, so only the DIAL action
        // is checked.
        Androse.ViewArray.get(3).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(home).getNextStartedActivity().getAction());

        // Gone has no installed activity, so nothing is recorded as started and an
        // activity_not_found toast appears instead.
        Androse.ViewArray.get(4).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.activity_not_found), ShadowToast.getTextOfLatestToast());
    }
}
