/*
 * Drives the home activity Androse through its widget flow. The add control starts
 * AndroseWidgetPicker for a result, pick() clicks an entry and hands the picker's result back
 * through receiveResult, and the home then binds the widget, appends an AppLayout tile to the
 * static Androse.ViewArray and writes app_list.xml. setUp installs one Clock provider, allows
 * binding and makes the host allocate id 7, so tests can assert on that id. Starting the home
 * again through TestDevice.startHome rebuilds the tiles from the saved file, which is how
 * persistence is checked.
 */
package com.example.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.EditTextPreference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvelin.androse.R;
import com.zenranix.androse.AndroseWidgetPicker;
import com.zenranix.androse.AppLayout;
import com.zenranix.desktop.Desktop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** J9: widgets from the picker, the desktop tile, and a widget tile's settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestDevice.Wallpaper.class)
public class WidgetsTest {

    /**
     * Component of the only provider installed in setUp; bound providers are compared against it.
     */
    static final ComponentName CLOCK = new ComponentName("com.example.clock", "com.example.clock.ClockWidget");

    /**
     * Shadow of the real AppWidgetManager, used to add providers and to switch whether binding
     * needs the user's consent.
     */
    ShadowAppWidgetManager widgets;
    Androse home;
    /**
     * Intent of the latest picker request, kept by openPicker so that pick can return the result
     * under the same request.
     */
    Intent pickRequest;

    @Before
    public void setUp() throws Exception {
        // Runs AsyncTasks on the calling thread, so loads and saves of app_list.xml have finished
        // before the next assert.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestDevice.installApp("com.example.clock", "Clock");
        widgets = shadowOf(AppWidgetManager.getInstance(TestDevice.app()));
        widgets.addInstalledProvider(provider(CLOCK, "Clock"));
        // With binding allowed the home binds directly; bindingNotAllowedAsksTheUserFirst turns
        // this off to force the consent screen.
        widgets.setAllowedToBindAppWidgets(true);
        TestDevice.setWallpaper();
        TestDevice.setupDone();
        // As on a device, the home window has the focus.
        home = TestDevice.startHome().windowFocusChanged(true).get();
        // Set only after the home has started, on the host that Androse.mAppWidgetHost then holds;
        // every allocation after this returns 7 until a test sets another id.
        shadowOf(Androse.mAppWidgetHost).setAppWidgetIdToAllocate(7);
    }

    /**
     * Fills only provider and label, the two fields these tests assert on.
     */
    static AppWidgetProviderInfo provider(ComponentName component, String label) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = component;
        info.label = label;
        return info;
    }

    /** Taps the start screen's add control and opens the picker it asks for. */
    AndroseWidgetPicker openPicker() {
        home.findViewById(R.id.add_widget).performClick();
        // The request code is checked because pick later returns the picker's result under this
        // same request.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(R.id.REQUEST_PICK_APPWIDGET, request.requestCode);
        pickRequest = request.intent;
        AndroseWidgetPicker picker = Robolectric.buildActivity(AndroseWidgetPicker.class, request.intent).setup().get();
        // Idles the main looper so work the picker posts while building its list has run before
        // the caller reads the adapter.
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    /** Taps an entry of the picker and hands its result back to the start screen. */
    void pick(AndroseWidgetPicker picker, int group, int child) {
        ExpandableListView list = picker.getExpandableListView();
        list.expandGroup(group);
        // Group and child are packed into one position and then mapped to a flat row of the
        // expanded list, which is why expandGroup runs first; with only group 1 expanded, its
        // child 0 is flat row 2 (group 0, group 1, child).
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        assertTrue(picker.isFinishing());
        // Feeds the picker's result code and intent into the home as the activity result for the
        // original request.
        shadowOf(home).receiveResult(pickRequest, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    static String savedTiles() throws Exception {
        // Reads the saved tile list from the app's files directory as UTF-8 text, so tests can
        // look for XML fragments in it.
        return new String(Files.readAllBytes(new File(TestDevice.app().getFilesDir(), "app_list.xml").toPath()), "UTF-8");
    }

    static AppLayout lastTile() {
        // New tiles are appended to the static ViewArray, so the newest one is last; this throws
        // when the list is empty.
        return Androse.ViewArray.get(Androse.ViewArray.size() - 1);
    }

    @Test
    public void pickedWidgetIsBoundSavedAndBackAfterRestart() throws Exception {
        // Group 1 is the clock package; group 0 holds the home's own Desktop entry.
        pick(openPicker(), 1, 0);

        AppLayout tile = lastTile();
        assertEquals(AppLayout.TYPE_WIDGET, tile.appType);
        assertEquals(7, tile.appWidgetId);
        // The widget view has to sit inside its tile, not merely exist.
        assertSame(tile, tile.widgetView.getParent());
        assertEquals(CLOCK, Androse.mAppWidgetManager.getAppWidgetInfo(7).provider);
        assertSame(home.findViewById(R.id.work), tile.getParent());
        assertTrue(savedTiles().contains("<appWidgetId>7</appWidgetId>"));

        // A fresh start re-reads app_list.xml; the size of 1 below shows the reloaded tile
        // replaced the old one rather than joining it.
        home = TestDevice.startHome().get();
        tile = lastTile();
        assertEquals(1, Androse.ViewArray.size());
        assertEquals(AppLayout.TYPE_WIDGET, tile.appType);
        assertEquals(7, tile.widgetView.getAppWidgetId());
        assertEquals(CLOCK, tile.widgetView.getAppWidgetInfo().provider);
        assertEquals("Clock", tile.appName);
        // The host must be listening again after the restart for the reloaded widget to receive
        // updates.
        assertTrue(shadowOf(Androse.mAppWidgetHost).isListening());
    }

    @Test
    public void pickerGroupsProvidersByPackageAfterDesktop() throws Exception {
        ComponentName weather = new ComponentName("com.example.clock", "com.example.clock.WeatherWidget");
        widgets.addInstalledProvider(provider(weather, "Weather"));
        widgets.addInstalledProvider(provider(new ComponentName("com.example.maps", "com.example.maps.MapWidget"), "Map"));
        AndroseWidgetPicker picker = openPicker();

        ExpandableListAdapter groups = picker.getExpandableListAdapter();
        // Three groups: the home's own entries, com.example.clock with Clock and Weather, and
        // com.example.maps.
        assertEquals(3, groups.getGroupCount());
        assertEquals("Androse", ((TextView) groups.getGroupView(0, false, null, null)).getText().toString());
        assertEquals("Desktop", ((TextView) groups.getChildView(0, 0, true, null, null)).getText().toString());
        assertEquals("Clock", ((TextView) groups.getGroupView(1, false, null, null)).getText().toString());
        assertEquals(2, groups.getChildrenCount(1));
        assertEquals("Weather", ((TextView) groups.getChildView(1, 1, true, null, null)).getText().toString());
        // Not installed: its group is labelled "-".
        assertEquals("-", ((TextView) groups.getGroupView(2, false, null, null)).getText().toString());

        // The second entry of the first package is the second provider of the list: that one is bound.
        pick(picker, 1, 1);
        // The id is read from the last tile because the host hands out 7 for every allocation in
        // this test.
        assertEquals(weather, Androse.mAppWidgetManager.getAppWidgetInfo(lastTile().appWidgetId).provider);
        assertEquals("Weather", lastTile().appName);
    }

    @Test
    public void bindingNotAllowedAsksTheUserFirst() throws Exception {
        // With binding refused, the home has to start ACTION_APPWIDGET_BIND instead of binding
        // itself.
        widgets.setAllowedToBindAppWidgets(false);
        pick(openPicker(), 1, 0);
        ShadowActivity.IntentForResult ask = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_BIND, ask.intent.getAction());
        assertEquals(7, ask.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals(CLOCK, ask.intent.getParcelableExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER));
        // No tile exists while the user has not answered.
        assertEquals(0, Androse.ViewArray.size());

        // Refused: no tile.
        shadowOf(home).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, Androse.ViewArray.size());

        // Allowed: the tile comes with the id that was asked for.
        shadowOf(Androse.mAppWidgetHost).setAppWidgetIdToAllocate(8);
        // A second pick, now allocated id 8, asks for consent again.
        pick(openPicker(), 1, 0);
        ask = shadowOf(home).getNextStartedActivityForResult();
        // RESULT_OK on the bind request adds the tile under the requested id, 8, and saves it.
        shadowOf(home).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertEquals(1, Androse.ViewArray.size());
        assertEquals(8, lastTile().appWidgetId);
        assertTrue(savedTiles().contains("<appWidgetId>8</appWidgetId>"));
    }

    @Test
    public void desktopTileShowsTheWallpaperAndOpensItsTarget() throws Exception {
        // Group 0 child 0 is the Desktop entry, which makes a desktop tile instead of a widget.
        pick(openPicker(), 0, 0);
        AppLayout desktop = lastTile();
        assertEquals(AppLayout.TYPE_DESKTOP, desktop.appType);
        assertEquals("Desktop", desktop.getAppName());
        BitmapDrawable thumbnail = (BitmapDrawable) desktop.getIconImage().getDrawable();
        // The thumbnail bitmap is largeSize wide and smallSize high.
        assertEquals(Androse.largeSize, thumbnail.getBitmap().getWidth());
        assertEquals(Androse.smallSize, thumbnail.getBitmap().getHeight());
        assertTrue(savedTiles().contains("appType=\"15\""));

        // Nothing bound: the desktop opens.
        desktop.performClick();
        // With no app bound to the tile, a tap starts Desktop.
        assertEquals(Desktop.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Long-press on the quick bar's theme settings binds an app to the tile.
        home.findViewById(R.id.quickbar_menu).findViewById(R.id.themesettings).performLongClick();
        int clock = 0;
        // Finds the clock app's index in mApplications; the bind dialog's items are taken to
        // follow the same order, and the loop throws if the package is missing.
        while (!Androse.mApplications.get(clock).appPackage.equals("com.example.clock"))
            clock++;
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(clock);
        desktop.performClick();
        // Once an app is bound, the tap launches that app's activity instead of Desktop.
        assertEquals("com.example.clock.Main", shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBriefTapOnAWidgetInPinModeFiresNoLongClickAfterTheFingerLifts() throws Exception {
        pick(openPicker(), 1, 0);
        LauncherAppWidgetHostView widget = lastTile().widgetView;
        // The long press selects the widget, which shows the pin bar.
        widget.performLongClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_pin).getVisibility());
        // The tap takes the widget out of the selection, which closes pin mode.
        long t = SystemClock.uptimeMillis();
        widget.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        widget.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Idles two seconds, well past the platform long-press timeout, so a long click left
        // pending by the tap would have fired and reopened pin mode.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, home.findViewById(R.id.home_pin).getVisibility());
    }

    /** Long-press the widget, settings in the pin menu: the widget's settings screen. */
    WidgetSettings openSettings() {
        pick(openPicker(), 1, 0);
        lastTile().widgetView.performLongClick();
        // appSettings in the pin menu starts WidgetSettings for the selected tile.
        home.findViewById(R.id.appSettings).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(WidgetSettings.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(WidgetSettings.class, next).setup().get();
    }

    void pressPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the dialog's click handler and anything it posts have finished.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void widgetSettingsRenameAndRecolourTheTile() throws Exception {
        WidgetSettings settings = openSettings();
        EditTextPreference name = (EditTextPreference) settings.findPreference("displayname_widget");
        assertEquals("Clock", name.getText());
        // Row 0 of the preference list is the name entry; clicking it opens the edit dialog.
        settings.getListView().performItemClick(null, 0, 0);
        name.getEditText().setText("Weather");
        pressPositive();
        // The colour list's last entry is the custom colour; the picker's OK keeps its colour (blue).
        settings.getListView().performItemClick(null, 1, 0);
        // Index 8 is the custom colour entry, whose picker dialog is confirmed next.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(8);
        pressPositive();
        // Changes reach the tile only through acceptButton; widgetSettingsBackChangesNothing shows
        // back discards them.
        settings.findViewById(R.id.acceptButton).performClick();
        assertTrue(settings.isFinishing());

        AppLayout tile = lastTile();
        assertEquals("Weather", tile.getAppName());
        // The tile's colour view shows the new colour at once, and the widget stays in the same
        // tile.
        assertEquals(Color.BLUE, ((ColorDrawable) ((ImageView) tile.findViewById(R.id.tilecolor)).getDrawable()).getColor());
        assertSame(tile, tile.widgetView.getParent());

        home = TestDevice.startHome().get();
        tile = lastTile();
        assertEquals("Weather", tile.appName);
        // After the restart the custom colour is stored as the name customTile1 together with its
        // int value.
        assertEquals("customTile1", tile.tileColor);
        assertEquals(Color.BLUE, tile.customColor);
        assertEquals(7, tile.widgetView.getAppWidgetId());
    }

    @Test
    public void widgetSettingsBackChangesNothing() throws Exception {
        WidgetSettings settings = openSettings();
        // Snapshot of the saved file, compared after back to show that nothing was written.
        String saved = savedTiles();
        settings.getListView().performItemClick(null, 0, 0);
        ((EditTextPreference) settings.findPreference("displayname_widget")).getEditText().setText("Weather");
        pressPositive();
        settings.findViewById(R.id.back).performClick();

        assertTrue(settings.isFinishing());
        assertEquals("Clock", lastTile().appName);
        assertEquals(saved, savedTiles());
    }
}
