/*
 * Exercises the Desktop activity over fixed files: setUp installs three apps, puts Mail at column
 * 1 row 2 in desktopapp_list.xml and Maps then Phone in taskbarapp_list.xml. Desktop stays open
 * only when the desktopPurchased preference is true, so boughtDesktop sets it before building.
 * cell finds grid tiles by position, taskbar lists taskbar titles in order, and drag replays a
 * long press plus the drag event sequence. Tests then read the rewritten XML files and preferences
 * to check what the desktop saved.
 */
package com.zenranix.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.android.home.Androse;
import com.example.android.home.TestDevice;
import com.norvelin.androse.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Files;
import java.util.ArrayList;

/** J17 desktop. Its AsyncTasks run in place so that each start and save has finished. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestDevice.Wallpaper.class)
public class DesktopTest {

    /**
     * The two taskbar tiles exactly as written in setUp; a save must reproduce this text in this
     * order.
     */
    static final String TASKBAR = "<tile packageName=\"com.example.maps\" intent=\"\" type=\"0\" />"
            + "<tile packageName=\"com.example.phone\" intent=\"\" type=\"0\" />";

    @Before
    public void setUp() throws Exception {
        // AsyncTasks run inline, so desktop loads and saves finish before the next assert.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestDevice.installApp("com.example.mail", "Mail");
        TestDevice.installApp("com.example.maps", "Maps");
        TestDevice.installApp("com.example.phone", "Phone");
        TestDevice.writeFile("desktopapp_list.xml",
                "<tiles><tile packageName=\"com.example.mail\" type=\"0\" column=\"1\" row=\"2\" screen=\"0\" /></tiles>");
        TestDevice.writeFile("taskbarapp_list.xml", "<tiles>" + TASKBAR + "</tiles>");
    }

    static SharedPreferences prefs() {
        // The preferences that hold desktopPurchased, BinCol, BinRow and DesktopRow.
        return TestDevice.app().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
    }

    static Desktop boughtDesktop() {
        prefs().edit().putBoolean("desktopPurchased", true).commit();
        return Robolectric.buildActivity(Desktop.class).setup().get();
    }

    /** The tile at a cell: an icon or the bin before the placeholder under it. */
    static DesktopItem cell(Desktop desktop, int column, int row) {
        DesktopItem found = null;
        for (int i = 0; i < desktop.mCurrentScreen.getChildCount(); i++) {
            DesktopItem item = (DesktopItem) desktop.mCurrentScreen.getChildAt(i);
            // A cell may hold both an empty placeholder and a real tile; found is replaced only
            // while it is null or empty, so a real tile wins over a placeholder whatever the child
            // order.
            if (item.getColumn() == column && item.getRow() == row && (found == null || found.isEmpty))
                found = item;
        }
        // Null when no child sits at that column and row.
        return found;
    }

    static String taskbar(Desktop desktop) {
        ViewGroup layout = desktop.findViewById(R.id.task_layout);
        String titles = "";
        for (int i = 0; i < layout.getChildCount(); i++)
            titles += ((TaskbarItem) layout.getChildAt(i)).getInfo().title + " ";
        // Titles joined by single spaces in child order, e.g. "Maps Phone".
        return titles.trim();
    }

    /** Long-press starts the drag; every view hears its start and end, the target the drop. */
    static void drag(View from, View to) {
        // performLongClick has to report the event handled, which is what starts the drag.
        assertTrue(from.performLongClick());
        View root = from.getRootView();
        // DRAG_STARTED goes to the root so every view sees it, with the dragged view carried as
        // local state, as in a real drag.
        root.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setLocalState(from).build());
        // Only the target view receives the drop.
        to.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(from).build());
        root.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).setLocalState(from).build());
    }

    static String saved(String name) throws Exception {
        // Reads a saved file from the app's private files as UTF-8.
        return new String(Files.readAllBytes(TestDevice.app().getFileStreamPath(name).toPath()), "UTF-8");
    }

    @Test
    public void desktopTileOpensTheDesktopAndBackSaves() throws Exception {
        TestDevice.setWallpaper();
        TestDevice.setupDone();
        // The start screen gets a single tile named Desktop.
        TestDevice.writeFile("app_list.xml", "<tiles><tile appType=\"15\" tileSize=\"1\"><appName>Desktop</appName></tile></tiles>");
        prefs().edit().putBoolean("desktopPurchased", true).commit();
        Androse home = TestDevice.startHome().get();
        // Tapping that tile must start Desktop.
        Androse.ViewArray.get(0).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Desktop.class.getName(), opened.getComponent().getClassName());

        Desktop desktop = Robolectric.buildActivity(Desktop.class, opened).setup().get();
        assertFalse(desktop.isFinishing());
        assertEquals("Mail", cell(desktop, 1, 2).getInfo().title);
        // With no BinCol or BinRow stored, the bin stands at 0,0.
        assertTrue(cell(desktop, 0, 0).isRecycleBin);
        assertEquals("Maps Phone", taskbar(desktop));

        cell(desktop, 1, 2).performClick();
        assertEquals("com.example.mail.Main", shadowOf(desktop).getNextStartedActivity().getComponent().getClassName());
        ((ViewGroup) desktop.findViewById(R.id.task_layout)).getChildAt(1).performClick();
        assertEquals("com.example.phone.Main", shadowOf(desktop).getNextStartedActivity().getComponent().getClassName());
        desktop.findViewById(R.id.digitalClock).performClick();
        assertEquals(View.VISIBLE, desktop.findViewById(R.id.calendar).getVisibility());

        // The taskbar file is deleted first, so finding it after back proves back wrote it again.
        TestDevice.app().deleteFile("taskbarapp_list.xml");
        desktop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(desktop.isFinishing());
        assertTrue(saved("taskbarapp_list.xml").contains(TASKBAR));
    }

    @Test
    public void notBoughtClosesTheDesktop() {
        // Without desktopPurchased the desktop finishes during setup.
        assertTrue(Robolectric.buildActivity(Desktop.class).setup().get().isFinishing());
    }

    @Test
    public void dropOnTheBinRemovesAndSaves() throws Exception {
        Desktop desktop = boughtDesktop();
        // Dropping Mail on the bin empties its cell, removes it from mDesktopList and rewrites
        // desktopapp_list.xml.
        drag(cell(desktop, 1, 2), cell(desktop, 0, 0));
        assertEquals(0, Desktop.mDesktopList.size());
        assertTrue(cell(desktop, 1, 2).isEmpty);
        assertFalse(saved("desktopapp_list.xml").contains("com.example.mail"));

        // Taskbar child 0 is Maps.
        drag(((ViewGroup) desktop.findViewById(R.id.task_layout)).getChildAt(0), cell(desktop, 0, 0));
        assertEquals("Phone", taskbar(desktop));
        assertFalse(saved("taskbarapp_list.xml").contains("com.example.maps"));

        // The bin itself moves to an empty cell and comes back there.
        drag(cell(desktop, 0, 0), cell(desktop, 3, 4));
        // The bin's new cell is stored as BinCol and BinRow, and a freshly built desktop puts it
        // there.
        assertEquals(3, prefs().getInt("BinCol", 0));
        assertEquals(4, prefs().getInt("BinRow", 0));
        assertTrue(cell(boughtDesktop(), 3, 4).isRecycleBin);
    }

    // Rules: icons with no cell take the first free cells down the columns, past the bin wherever
    // it stands; once the five columns are full, the rest are left off the grid.
    @Test
    public void iconsWithNoCellGoPastTheBinAndStayInTheGrid() throws Exception {
        // The bin sits at column 0 row 1, so the second placed icon skips 0,1 and lands on 0,2.
        prefs().edit().putInt("BinRow", 1).commit();
        String tile = "<tile packageName=\"com.example.maps\" type=\"0\" column=\"-1\" row=\"-1\" screen=\"0\" />";
        // Thirty copies of one tile with no cell.
        TestDevice.writeFile("desktopapp_list.xml", "<tiles>" + tile.repeat(30) + "</tiles>");
        boughtDesktop();
        // Five columns of six rows give thirty cells; the bin takes one, leaving 29, so icon 28
        // fills the last cell 4,5 and icon 29 keeps -1,-1.
        assertEquals("0,0 0,2 4,5", position(0) + " " + position(1) + " " + position(28));
        assertEquals("-1,-1", position(29));
    }

    static String position(int n) {
        return Desktop.mDesktopList.get(n).getColumn() + "," + Desktop.mDesktopList.get(n).getRow();
    }

    @Test
    public void dragsReorderTheTaskbarAndMoveBetweenGridAndTaskbar() throws Exception {
        Desktop desktop = boughtDesktop();
        ViewGroup layout = desktop.findViewById(R.id.task_layout);
        // Dropping Phone on Maps puts Phone before Maps.
        drag(layout.getChildAt(1), layout.getChildAt(0));
        assertEquals("Phone Maps", taskbar(desktop));

        // Dropping on the taskbar view itself appends the tile at the end.
        drag(cell(desktop, 1, 2), desktop.findViewById(R.id.taskbar));
        assertEquals("Phone Maps Mail", taskbar(desktop));
        assertTrue(cell(desktop, 1, 2).isEmpty);
        String taskbarFile = saved("taskbarapp_list.xml");
        // The saved order follows the order on screen.
        assertTrue(taskbarFile.indexOf("phone") < taskbarFile.indexOf("maps"));
        assertTrue(taskbarFile.indexOf("maps") < taskbarFile.indexOf("mail"));

        // After the earlier moves, child 1 is Maps.
        drag(layout.getChildAt(1), cell(desktop, 2, 3));
        assertEquals("Maps", cell(desktop, 2, 3).getInfo().title);
        assertEquals("Phone Mail", taskbar(desktop));
        assertTrue(saved("desktopapp_list.xml").contains("packageName=\"com.example.maps\" type=\"0\" column=\"2\" row=\"3\""));
    }

    @Test
    public void longPressLeftGestureAndRows() {
        // Gives the wifi manager an empty scan list before the desktop starts.
        shadowOf((WifiManager) TestDevice.app().getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
        Desktop desktop = boughtDesktop();
        // A long press on an empty cell opens the dialog holding desktop_folder.
        cell(desktop, 3, 3).performLongClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.desktop_folder) != null);

        // A right-to-left stroke across the desktop is the "left" gesture of gestures_two.
        View overlay = desktop.findViewById(R.id.quick_bg);
        long t = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        // Move events every 20 px from 280 down to 40, each 20 ms later than the last, so the
        // stroke runs 260 px leftward and ends with the up at 300 ms.
        for (int x = 280; x >= 40; x -= 20)
            overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - x, MotionEvent.ACTION_MOVE, x, 200, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 40, 200, 0));
        // Runs the posted gesture handling before the check.
        ShadowLooper.idleMainLooper();
        assertTrue(desktop.mQuickMenu.quickVisible);
        // Back closes the quick menu first and leaves the desktop open.
        desktop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(desktop.mQuickMenu.quickVisible);
        assertFalse(desktop.isFinishing());

        desktop.findViewById(R.id.edit_rows).performClick();
        Dialog rows = ShadowDialog.getLatestDialog();
        // The row count starts at 6; each button press changes DesktopRow by one and stores it at
        // once.
        assertEquals("6", ((TextView) rows.findViewById(R.id.row_num)).getText().toString());
        rows.findViewById(R.id.increment).performClick();
        assertEquals("7", ((TextView) rows.findViewById(R.id.row_num)).getText().toString());
        assertEquals(7f, prefs().getFloat("DesktopRow", 0), 0);
        rows.findViewById(R.id.decrement).performClick();
        assertEquals(6f, prefs().getFloat("DesktopRow", 0), 0);
    }
}
