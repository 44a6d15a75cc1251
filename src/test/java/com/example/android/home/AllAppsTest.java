/*
 * Device-level tests of the home activity run under Robolectric on a fake device built by
 * TestDevice. They cover the sorted all-apps page, its letter picker and launching, page flicks,
 * pinning to the start screen, desktop and taskbar, row and tile-size limits, package add and
 * remove broadcasts, and hidden apps. The tests read static state kept by Androse, such as
 * ViewArray, mApplications, maxRow and tilesize. They also build a fresh AppData to check what a
 * later start would read from the saved files.
 */
package com.example.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.norvelin.androse.R;
import com.zenranix.androse.AppData;
import com.zenranix.androse.AppLayout;
import com.zenranix.desktop.Desktop;
import com.zenranix.desktop.DesktopItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J3 all-apps list, J4 pin / desktop / taskbar, J12 rows and tile size, J19 package changes, J20 hidden apps. */
@RunWith(RobolectricTestRunner.class)
public class AllAppsTest {

    /**
     * allApps keeps only these labels and bracketed headers. Exact-list checks therefore ignore
     * entries from other packages on the fake device, and Gamma is included for the tests that add
     * it later.
     */
    static final List<String> MINE = Arrays.asList("[A]", "Alpha", "Apex", "[B]", "beta", "[M]", "Mail", "Maps",
            "[N]", "Notes", "[Z]", "Zeta", "Gamma", "[G]");

    @Before
    public void setUp() {
        // Apps are installed out of order, and "beta" is lowercase, so the expected lists test
        // both sorting and case-insensitive grouping under [B].
        TestDevice.installApp("com.example.zeta", "Zeta");
        TestDevice.installApp("com.example.alpha", "Alpha");
        TestDevice.installApp("com.example.beta", "beta");
        TestDevice.installApp("com.example.apex", "Apex");
        TestDevice.installApp("com.example.mail", "Mail");
        TestDevice.installApp("com.example.maps", "Maps");
        TestDevice.installApp("com.example.notes", "Notes");
        TestDevice.setupDone();
        // A fresh process: no desktop list left from an earlier Desktop.
        Desktop.mDesktopList = null;
    }

    /** The all-apps page as the user sees it: letter headers in brackets, then the app labels. */
    static List<String> allApps(Androse home) {
        ViewGroup page = home.findViewById(R.id.app_screen);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < page.getChildCount(); i++) {
            View v = page.getChildAt(i);
            // Letter headers are bare TextViews and app entries are layouts holding text_label.
            // The brackets keep a header apart from an app whose label is the same letter.
            String text = v instanceof TextView ? "[" + ((TextView) v).getText() + "]"
                    : ((TextView) v.findViewById(R.id.text_label)).getText().toString();
            if (MINE.contains(text))
                shown.add(text);
        }
        return shown;
    }

    static View entry(Androse home, String label) {
        ViewGroup page = home.findViewById(R.id.app_screen);
        for (int i = 0; i < page.getChildCount(); i++) {
            View v = page.getChildAt(i);
            // Matches a header by its letter (for example "Z") or an entry by its label. It
            // returns the first match, or null.
            TextView text = v instanceof TextView ? (TextView) v : (TextView) v.findViewById(R.id.text_label);
            if (text.getText().toString().equals(label))
                return v;
        }
        return null;
    }

    static void openQuickSettings(Androse home) {
        shadowOf((WifiManager) TestDevice.app().getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<ScanResult>());
        home.findViewById(R.id.menu_settings).performClick();
        home.findViewById(R.id.setting).performClick();
    }

    static void choose(Androse home, String label, int button) {
        // The long press opens a dialog, and button picks the action: wrapper pins to the start
        // screen, wrapper1 adds to the desktop and wrapper2 adds to the taskbar.
        entry(home, label).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    @Test
    public void allAppsSortedWithLettersAndTheLetterGridScrolls() throws Exception {
        Androse home = TestDevice.startHome().get();
        assertEquals(Arrays.asList("[A]", "Alpha", "Apex", "[B]", "beta", "[M]", "Mail", "Maps", "[N]", "Notes",
                "[Z]", "Zeta"), allApps(home));

        entry(home, "Z").performClick();
        Dialog letters = ShadowDialog.getLatestDialog();
        // Idling lets the grid lay out its cells before getChildAt reads them.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = letters.findViewById(R.id.gridview);
        // The last cell is expected to be Z, and the next assert checks that.
        int z = grid.getCount() - 1;
        View box = grid.getChildAt(z);
        assertEquals("Z", ((TextView) box.findViewById(R.id.letter_text)).getText().toString());
        grid.performItemClick(box, z, grid.getItemIdAtPosition(z));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(letters.isShowing());
        // A scroll past 0 shows the list moved toward the Z section.
        assertTrue(home.findViewById(R.id.appscroll).getScrollX() > 0);

        entry(home, "Alpha").performClick();
        assertEquals("com.example.alpha.Main", shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** A quick vertical flick of 40 px that starts at y on the two-page scroller. */
    static void flick(View pages, int y, int direction) {
        flick(pages, y, direction, 3);
    }

    /** A vertical flick of 40 px in four moves, step milliseconds apart. */
    static void flick(View pages, int y, int direction, int step) {
        long t = SystemClock.uptimeMillis();
        // The flick runs down the middle of the scroller. y is in the scroller's own coordinates.
        int x = pages.getWidth() / 2;
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++)
            pages.dispatchTouchEvent(MotionEvent.obtain(t, t + step * i, MotionEvent.ACTION_MOVE, x, y + direction * 10 * i, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 4, MotionEvent.ACTION_UP, x, y + direction * 40, 0));
        // Robolectric draws no frames: each step runs what a frame's draw runs, the fling's step.
        for (int i = 0; i < 100; i++) {
            // 100 steps of 16 ms give the fling 1.6 s to settle.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pages.computeScroll();
        }
    }

    @Test
    public void aFlickBelowTheTilesOrTheEntriesTurnsThePage() throws Exception {
        TestDevice.writeFile("app_list.xml", StartScreenTest.TILES);
        Androse home = TestDevice.startHome().get();
        View pages = home.findViewById(R.id.scrollView1);
        // The start layout's height is one page, so a scrollY of height means the second page is
        // showing.
        int height = home.findViewById(R.id.start_layout).getHeight();
        // The flick starts 5 px above the page's bottom edge, below the tiles.
        flick(pages, height - 5, -1);
        assertEquals(height, pages.getScrollY());
        flick(pages, height - 45, 1);
        assertEquals(0, pages.getScrollY());
        // A slower flick, 40 px in 80 ms, turns the page all the way too.
        flick(pages, height - 5, -1, 20);
        assertEquals(height, pages.getScrollY());
        flick(pages, height - 45, 1, 20);
        assertEquals(0, pages.getScrollY());
    }

    @Test
    public void longPressPinsAndAddsToDesktopAndTaskbar() throws Exception {
        Androse home = TestDevice.startHome().get();
        choose(home, "Alpha", R.id.wrapper);
        AppLayout pinned = Androse.ViewArray.get(Androse.ViewArray.size() - 1);
        assertEquals("com.example.alpha", pinned.packageName);
        assertEquals(home.findViewById(R.id.work), pinned.getParent());
        assertEquals("com.example.alpha", TestDevice.app().getAppData().getViewArray().get(0).packageName);
        // The same app is not pinned twice.
        choose(home, "Alpha", R.id.wrapper);
        // The second pin of the same app adds nothing and shows the toast instead.
        assertEquals(1, Androse.ViewArray.size());
        assertEquals(home.getString(R.string.already_pinned), ShadowToast.getTextOfLatestToast());

        choose(home, "Alpha", R.id.wrapper1);
        choose(home, "Apex", R.id.wrapper1);
        choose(home, "Notes", R.id.wrapper2);

        // Read back from desktopapp_list.xml / taskbarapp_list.xml as on the next start.
        AppData next = new AppData(TestDevice.app());
        List<DesktopItem> desktop = next.getDesktopList("app_list");
        // The desktop keeps the order of the adds: Alpha, then Apex.
        assertEquals(2, desktop.size());
        assertEquals("com.example.alpha", desktop.get(0).getInfo().appPackage);
        assertEquals("com.example.apex", desktop.get(1).getInfo().appPackage);
        assertEquals(1, next.getTaskbarList("app_list").size());
        assertEquals("com.example.notes", next.getTaskbarList("app_list").get(0).getInfo().appPackage);
    }

    @Test
    public void quickMenuEditsRowsAndTileSize() throws Exception {
        TestDevice.writeFile("app_list.xml", StartScreenTest.TILES);
        Androse home = TestDevice.startHome().get();
        openQuickSettings(home);
        home.findViewById(R.id.tiles).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.quickedit_menu).getVisibility());

        home.findViewById(R.id.edit_rows).performClick();
        Dialog rows = ShadowDialog.getLatestDialog();
        // TILES starts with 4 rows.
        assertEquals("4", ((TextView) rows.findViewById(R.id.row_num)).getText().toString());
        rows.findViewById(R.id.decrement).performClick();
        assertEquals("3", ((TextView) rows.findViewById(R.id.row_num)).getText().toString());
        // Three rows: the fifth tile no longer fits a fourth row and starts the next pair.
        assertEquals(2, Androse.ViewArray.get(4).mColumn);

        home.findViewById(R.id.edit_size).performClick();
        Dialog size = ShadowDialog.getLatestDialog();
        // Tile size starts at 80 dp and moves in steps of 5.
        assertEquals("80", ((TextView) size.findViewById(R.id.tile_num)).getText().toString());
        size.findViewById(R.id.increment).performClick();
        assertEquals("85", ((TextView) size.findViewById(R.id.tile_num)).getText().toString());
        // Converts dp to pixels with rounding. At a scale of 1.5, 85 dp is 127.5 + 0.5, which
        // gives 128 px.
        int small = (int) (85 * Androse.scale + 0.5f);
        assertEquals(small, TestDevice.app().getSmallSize());
        assertEquals(small, Androse.ViewArray.get(0).getLayoutParams().width);

        SharedPreferences prefs = TestDevice.app().getSharedPreferences("MyPrefsFile", 0);
        // Rows and tile size are saved as floats in "MyPrefsFile".
        assertEquals(3f, prefs.getFloat("rowPort", 0), 0);
        assertEquals(85f, prefs.getFloat("tileSize", 0), 0);
        // A new start reads the saved values back into the statics.
        TestDevice.startHome();
        assertEquals(3, Androse.maxRow);
        assertEquals(85, Androse.tilesize);
    }

    @Test
    public void rowsAndTileSizeStayInBounds() throws Exception {
        Androse home = TestDevice.startHome().get();
        for (int i = 0; i < 10; i++)
            home.decrementRow();
        // Ten decrements from the start stop at the lower bound of 1 row.
        assertEquals(1, Androse.maxRow);
        for (int i = 0; i < 20; i++)
            home.incrementRow();
        // One row takes a small cell plus a 4 dp gap. maxRow is the most rows that fit the display
        // height. For example, a 124 px step on an 800 px display gives 6 rows, because 7 × 124 =
        // 868 is too tall.
        int step = Androse.smallSize + (int) (4 * Androse.scale + 0.5f);
        assertTrue(Androse.maxRow * step <= Androse.display.getHeight());
        assertTrue((Androse.maxRow + 1) * step > Androse.display.getHeight());

        for (int i = 0; i < 20; i++)
            home.decrementTileSize();
        // Tile size is clamped to 50 dp at the bottom and 120 dp at the top.
        assertEquals(50, Androse.tilesize);
        for (int i = 0; i < 20; i++)
            home.incrementTileSize();
        assertEquals(120, Androse.tilesize);
    }

    @Test
    public void addedAndRemovedPackagesChangeTheListAndAPinnedRemovedAppKeepsItsTile() throws Exception {
        Androse home = TestDevice.startHome().get();
        choose(home, "Zeta", R.id.wrapper);
        TestDevice.installApp("com.example.gamma", "Gamma");
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.gamma"));
        added.putExtra(Intent.EXTRA_UID, 10123);
        TestDevice.app().sendBroadcast(added);
        // Idling lets the package receiver run on the main looper before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // After [A], Alpha, Apex, [B] and beta, positions 5 and 6 hold the new [G] header and
        // Gamma.
        assertEquals(Arrays.asList("[G]", "Gamma"), allApps(home).subList(5, 7));

        TestDevice.uninstallApp("com.example.zeta");
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.zeta"));
        removed.putExtra(Intent.EXTRA_UID, 10124);
        TestDevice.app().sendBroadcast(removed);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(allApps(home).contains("Zeta"));
        // Removing the only Z app drops its letter header too.
        assertFalse(allApps(home).contains("[Z]"));

        // The next start shows the pinned tile under its name; a tap tells that the app is gone.
        home = TestDevice.startHome().get();
        AppLayout pinned = Androse.ViewArray.get(0);
        assertEquals("Zeta", pinned.getAppName());
        pinned.performClick();
        // With the package gone, a tap on the pinned tile starts nothing and shows the toast
        // instead.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.activity_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hiddenAppsAreLeftOutAndReadBackOnTheNextStart() throws Exception {
        Androse home = TestDevice.startHome().get();
        openQuickSettings(home);
        home.findViewById(R.id.set_list).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < Androse.mApplications.size(); i++) {
            String title = Androse.mApplications.get(i).title.toString();
            // The choice dialog lists mApplications in its own order, so index i is that app's
            // row.
            if (title.equals("Alpha") || title.equals("beta"))
                shadowOf(choice).clickOnItem(i);
        }
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With Alpha and beta hidden, the empty [B] header is gone as well.
        assertEquals(Arrays.asList("[A]", "Apex", "[M]"), allApps(home).subList(0, 3));

        // Installed without a broadcast: the next start lists it all the same.
        TestDevice.installApp("com.example.gamma", "Gamma");
        home = TestDevice.startHome().get();
        // Only the two hidden apps are read back as hidden. Gamma, installed later, is still
        // listed.
        assertEquals(2, Androse.mAllAppsBlackList.size());
        assertEquals(Arrays.asList("[A]", "Apex", "[G]", "Gamma", "[M]"), allApps(home).subList(0, 5));
    }
}
