package com.zenranix.quickmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceActivity;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.android.home.Androse;
import com.example.android.home.TestDevice;
import com.example.android.home.UserPrefFragment;
import com.norvelin.androse.R;
import com.norvelin.androse.stubs.ContactsProviderStandIn;
import com.zenranix.androse.AppData;
import com.zenranix.desktop.Desktop;
import com.zenranix.store.StoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** J10 quick menu and J11 search, on the start screen and on a bought desktop. */
@RunWith(RobolectricTestRunner.class)
public class QuickMenuTest {

    /**
     * Key codes sent through dispatchKeyEvent; MENU opens or closes the quick bar, BACK closes the
     * open panel.
     */
    static final int MENU = KeyEvent.KEYCODE_MENU, BACK = KeyEvent.KEYCODE_BACK;
    /**
     * Holds themeColorString, menuColorString and desktopPurchased.
     */
    SharedPreferences prefs;

    /** The device: apps, two send targets, battery at 47% on AC, wifi at half signal, contacts. */
    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestDevice.installApp("com.example.mail", "Mail");
        TestDevice.installApp("com.example.maps", "Maps");
        TestDevice.installSendApp("com.example.email");
        TestDevice.installSendApp("com.example.sms");
        TestDevice.setupDone();
        prefs = TestDevice.app().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // plugged 1 is BatteryManager's AC value, which together with 47 gives battery_5_charging.
        battery(47, 1);
        WifiInfo connection = ShadowWifiInfo.newInstance();
        // Same BSSID as the scan result below, so the connected network appears in the scan list.
        shadowOf(connection).setBSSID("00:11:22:33:44:55");
        shadowOf(wifi()).setConnectionInfo(connection);
        shadowOf(wifi()).setScanResults(Arrays.asList(ShadowScanResult.newInstance("home", "00:11:22:33:44:55", "", -60, 2412)));
        // Half signal maps to the wifi_3 icon the quick bar checks expect.
        ShadowWifiManager.setSignalLevelInPercent(0.5f);
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        contact(1, "Anna Lee", "555-0101");
        // Anna Lee gets two phone rows under one contact id, which the search lists as two rows.
        contact(1, "Anna Lee", "555-0102");
        contact(2, "Mary Ray", "555-0200");
    }

    static WifiManager wifi() {
        return (WifiManager) TestDevice.app().getSystemService(Context.WIFI_SERVICE);
    }

    static void battery(int level, int plugged) {
        // Sticky, so a receiver registered later still gets the latest level and plug state.
        TestDevice.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("plugged", plugged));
    }

    static void contact(long id, String name, String number) {
        ContentValues row = new ContentValues();
        row.put(Phone.CONTACT_ID, id);
        row.put(Phone.DISPLAY_NAME, name);
        row.put(Phone.NUMBER, number);
        // Each call adds one phone row; rows with the same id belong to one contact.
        TestDevice.app().getContentResolver().insert(Phone.CONTENT_URI, row);
    }

    Activity desktop() {
        prefs.edit().putBoolean("desktopPurchased", true).commit();
        return Robolectric.buildActivity(Desktop.class).setup().get();
    }

    static void key(Activity a, int code) {
        // Only ACTION_DOWN is sent, so the activities have to react on key down.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    static void tap(Activity a, int... ids) {
        for (int id : ids)
            a.findViewById(id).performClick();
        // Advances the main looper by one second so posted handlers and animations finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String icon(Activity a, int id) {
        ImageView image = a.findViewById(id);
        // Returns the resource entry name the drawable was created from, so icons are compared by
        // name such as battery_5_charging.
        return a.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    // J10: the quick bar and quick settings show time, day, date, battery and wifi; share.
    void quickBar(Activity a) {
        key(a, MENU);
        assertTrue(shown(a, R.id.quickbar_menu));
        // 12-hour time with no leading zero on the hour.
        assertTrue(text(a, R.id.time).matches("(1[0-2]|[1-9]):[0-5][0-9]"));
        assertEquals(new SimpleDateFormat("EEEE").format(new Date()), text(a, R.id.day));
        assertEquals(new SimpleDateFormat("MMMM dd").format(new Date()), text(a, R.id.month_year));
        // 47 falls in the 41 to 50 bucket, number 5, and AC makes it charging; half signal gives
        // wifi_3.
        assertEquals("battery_5_charging wifi_3", icon(a, R.id.battery) + " " + icon(a, R.id.wifi));
        tap(a, R.id.setting);
        assertTrue(shown(a, R.id.quicksettings_menu));
        assertEquals("47%", text(a, R.id.battery_percentage));
        assertEquals("battery_5_charging wifi_3", icon(a, R.id.battery_image) + " " + icon(a, R.id.wifi_settings_icon));
        key(a, BACK);
        assertEquals(View.GONE, a.findViewById(R.id.quicksettings_menu).getVisibility());

        key(a, MENU);
        tap(a, R.id.share);
        assertEquals(View.GONE, a.findViewById(R.id.quickbar_menu).getVisibility());
        Intent chooser = started(a);
        // The chooser's main intent targets the first send app; the second is offered through
        // EXTRA_INITIAL_INTENTS.
        Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.email", first.getPackage());
        // The shared text holds a store details address with the app's package.
        assertTrue(first.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.norvelin.androse"));
        assertEquals("com.example.sms", ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getPackage());

        // With no share app whose name the list looks for, Share starts nothing.
        for (String pkg : new String[] { "com.example.email", "com.example.sms" })
            shadowOf(a.getPackageManager()).removeActivity(new ComponentName(pkg, pkg + ".Send"));
        // A send target still exists, just not one whose package Share looks for.
        TestDevice.installSendApp("com.acme.notebook");
        key(a, MENU);
        tap(a, R.id.share);
        assertEquals(View.GONE, a.findViewById(R.id.quickbar_menu).getVisibility());
        // The bar closes even though nothing starts.
        assertNull(started(a));
    }

    @Test
    public void quickBarOnStartScreen() throws Exception {
        Androse home = TestDevice.startHome().get();
        quickBar(home);
        tap(home, R.id.menu_settings);
        assertTrue(shown(home, R.id.quickbar_menu));
        tap(home, R.id.themesettings);
        // themesettings closes the bar on the start screen, while on the desktop the same control
        // finishes the activity.
        assertEquals(View.GONE, home.findViewById(R.id.quickbar_menu).getVisibility());
    }

    @Test
    public void quickBarOnDesktop() {
        Activity desktop = desktop();
        quickBar(desktop);
        key(desktop, MENU);
        tap(desktop, R.id.themesettings);
        assertTrue(desktop.isFinishing());
    }

    // J10: the quick settings' shortcuts; those that leave close the panel first.
    void themeSettings(Activity a) {
        // Parallel arrays: each shortcut and what its started intent must carry, the action for
        // the first three, the data for rate and the class name for store.
        int[] items = { R.id.wifi_settings, R.id.battery_outer, R.id.system_settings, R.id.rate, R.id.store };
        String[] goes = { WifiManager.ACTION_PICK_WIFI_NETWORK, Intent.ACTION_POWER_USAGE_SUMMARY, Settings.ACTION_SETTINGS,
                "https://play.google.com/store/apps/details?id=com.norvelin.androse", StoreActivity.class.getName() };
        for (int i = 0; i < items.length; i++) {
            key(a, MENU);
            tap(a, R.id.setting, items[i]);
            Intent next = started(a);
            // Index 4 checks the component, index 3 the data URI, the others the action.
            assertEquals(goes[i], i == 4 ? next.getComponent().getClassName() : i == 3 ? next.getDataString() : next.getAction());
            // The first three shortcuts close quick settings; rate and store leave it open, so
            // BACK closes it before the next round.
            assertEquals(i < 3, !shown(a, R.id.quicksettings_menu));
            if (i >= 3)
                key(a, BACK);
        }
    }

    @Test
    public void themeSettingsOnStartScreen() throws Exception {
        Androse home = TestDevice.startHome().get();
        themeSettings(home);
        key(home, MENU);
        tap(home, R.id.setting, R.id.tiles);
        assertTrue(shown(home, R.id.quickedit_menu));
        key(home, BACK);
        assertEquals(View.GONE, home.findViewById(R.id.quickedit_menu).getVisibility());
    }

    @Test
    public void themeSettingsOnDesktop() {
        themeSettings(desktop());
    }

    // J10: personalization: wallpaper picker; colour menu, where a swatch saves theme and menu
    // colour and custom opens the user settings page.
    void personalize(Activity a) {
        key(a, MENU);
        tap(a, R.id.setting, R.id.personalize, R.id.wallpaper);
        assertEquals(Intent.ACTION_SET_WALLPAPER, started(a).getAction());
        tap(a, R.id.color);
        GridView grid = a.findViewById(R.id.color_list);
        // Ten swatches; position 4 saves green as both theme and menu colour, position 0 is the
        // custom entry that opens UserPrefFragment.
        assertEquals(10, grid.getAdapter().getCount());
        grid.performItemClick(null, 4, 0);
        assertEquals("green green", prefs.getString("themeColorString", null) + " " + prefs.getString("menuColorString", null));
        grid.performItemClick(null, 0, 0);
        assertEquals(UserPrefFragment.class.getName(), started(a).getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT));
        key(a, BACK);
        assertEquals(View.GONE, a.findViewById(R.id.colour_menu).getVisibility());
    }

    @Test
    public void personalizationOnStartScreen() throws Exception {
        personalize(TestDevice.startHome().get());
    }

    @Test
    public void personalizationOnDesktop() {
        personalize(desktop());
    }

    static ListView type(Activity a, int mode, String text) {
        ((Spinner) a.findViewById(R.id.search_spinner)).setSelection(mode);
        ((EditText) a.findViewById(R.id.inputSearch)).setText(text);
        return a.findViewById(R.id.apps_listview);
    }

    static String row(ListView list, int i) {
        // Builds row i through the adapter and reads its text, so no layout pass is needed.
        return ((TextView) list.getAdapter().getView(i, null, list)).getText().toString();
    }

    // J11: apps, contacts, everything and Google; tapping launches, long-press offers pin / add.
    void search(Activity a) {
        key(a, MENU);
        tap(a, R.id.search);
        assertTrue(shown(a, R.id.quicksearch_menu));
        // Mode 0 searches apps; "MA" matches Mail and Maps regardless of case, listed in that
        // order.
        ListView list = type(a, 0, "MA");
        assertEquals(Arrays.asList("Mail", "Maps"), Arrays.asList(row(list, 0), row(list, 1)));
        list.performItemClick(null, 1, 0);
        assertEquals("com.example.maps.Main", started(a).getComponent().getClassName());
        // Calls the listener directly because ListView offers no long-click counterpart to
        // performItemClick; the dialog holding wrapper1 offers pin and add.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.wrapper1));
        ShadowDialog.getLatestDialog().dismiss();

        // Mode 2 searches contacts; Mary Ray's id 2 ends the contact URI that is opened.
        list = type(a, 2, "mary");
        assertEquals(1, list.getCount());
        list.performItemClick(null, 0, 0);
        assertEquals("content://com.android.contacts/contacts/2", started(a).getDataString());

        list = type(a, 1, "ma");
        // Mode 1 lists the typed query first, then contacts, then apps.
        assertEquals(Arrays.asList("ma", "Mary Ray", "Mail", "Maps"), Arrays.asList(row(list, 0), row(list, 1), row(list, 2), row(list, 3)));

        list = type(a, 3, "cats dogs");
        assertEquals(1, list.getCount());
        list.performItemClick(null, 0, 0);
        // Mode 3 gives a single web search row; the space is encoded as %20 and the panel closes
        // after the launch.
        assertEquals("https://www.google.com/search?q=cats%20dogs", started(a).getDataString());
        assertEquals(View.GONE, a.findViewById(R.id.quicksearch_menu).getVisibility());
    }

    @Test
    public void searchOnStartScreen() throws Exception {
        search(TestDevice.startHome().get());
    }

    @Test
    public void searchOnDesktop() {
        search(desktop());
    }

    // Rules: battery buckets of ten (charging only on AC or USB), wifi signal buckets, wifi off.
    @Test
    public void statusIconsFollowTheirBuckets() throws Exception {
        Androse home = TestDevice.startHome().get();
        // Each case is level:plugged:icon; 5 gives 0, 6 to 10 give 1, then each further ten adds
        // one up to 10; plugged 2 (USB) shows charging and 4 (wireless) does not.
        String[] cases = { "5:0:battery_0", "6:0:battery_1", "10:0:battery_1", "11:0:battery_2", "50:0:battery_5",
                "51:0:battery_6", "91:0:battery_10", "100:0:battery_10", "30:2:battery_3_charging", "30:4:battery_3" };
        for (String c : cases) {
            String[] v = c.split(":");
            battery(Integer.parseInt(v[0]), Integer.parseInt(v[1]));
            // The first MENU opens the bar and refreshes the icon, the second closes it for the
            // next case.
            key(home, MENU);
            assertEquals(c, v[2], icon(home, R.id.battery));
            key(home, MENU);
        }
        for (float signal : new float[] { 0f, 1f }) {
            ShadowWifiManager.setSignalLevelInPercent(signal);
            key(home, MENU);
            // No signal and full signal map to the two ends of the wifi scale.
            assertEquals(signal == 0f ? "wifi_0" : "wifi_5", icon(home, R.id.wifi));
            key(home, MENU);
        }
        wifi().setWifiEnabled(false);
        key(home, MENU);
        // With wifi disabled the icon is wifi_off whatever the signal.
        assertEquals("wifi_off", icon(home, R.id.wifi));
    }

    // Rules: the ten swatches in the colour menu's order; the last one chosen is what the next start
    // shows, though the settings file an earlier start left is read back over the preferences then.
    @Test
    public void everySwatchIsSavedForTheNextStart() throws Exception {
        // An empty tile list, so the start screen has no tiles to load.
        TestDevice.writeFile("app_list.xml", "<tiles></tiles>");
        // A settings file from an earlier start, holding blue and grey.
        TestDevice.writeFile("settingsapp_list.xml",
                "<settings><themeColorString>blue</themeColorString><menuColorString>grey</menuColorString></settings>");
        Androse home = TestDevice.startHome().get();
        key(home, MENU);
        tap(home, R.id.setting, R.id.personalize, R.id.color);
        GridView grid = home.findViewById(R.id.color_list);
        String[] swatches = { "glass glass", "blue blue", "red red", "green green", "purple purple", "red grey",
                "green grey", "blue grey", "purple grey", "red red" };
        for (int i = 0; i < swatches.length; i++) {
            // Positions 1 to 9 in order, then 3 again; e.g. i 5 clicks position 6 and saves red
            // grey.
            grid.performItemClick(null, i < 9 ? i + 1 : 3, 0);
            assertEquals(swatches[i], prefs.getString("themeColorString", null) + " " + prefs.getString("menuColorString", null));
        }
        new AppData(TestDevice.app());
        Androse next = TestDevice.startHome().get();
        // The restarted home shows the last swatch, red red, not the blue of the settings file.
        assertEquals("red red", next.mThemeColor.getThemeColorString() + " " + prefs.getString("menuColorString", null));
    }

    // Rules: Everything lists the web search, then at most five contacts and five apps; an empty
    // query lists nothing; a contact with two numbers is listed twice, each opening the contact.
    void searchRules(Activity a) {
        // Seven more contacts, Zed 1 to Zed 7, with ids 11 to 17.
        for (int i = 1; i <= 7; i++)
            contact(10 + i, "Zed " + i, "555-100" + i);
        key(a, MENU);
        tap(a, R.id.search);
        ListView list = type(a, 1, "z");
        // Eleven rows: the query, five of the seven Zed contacts and five of the seven Zip apps.
        assertEquals(11, list.getCount());
        // Row 5 is the last contact listed, row 6 the first app and row 10 the fifth app.
        assertEquals("z Zed 5 Zip 1 Zip 5", row(list, 0) + " " + row(list, 5) + " " + row(list, 6) + " " + row(list, 10));
        // An empty query lists nothing in both Everything and Google modes.
        assertEquals(0, type(a, 1, "").getCount());
        assertEquals(0, type(a, 3, "").getCount());
        list = type(a, 2, "anna");
        // One row for each of Anna Lee's numbers, both opening contact 1.
        assertEquals(2, list.getCount());
        for (int i = 0; i < 2; i++) {
            list.performItemClick(null, i, 0);
            assertEquals("content://com.android.contacts/contacts/1", started(a).getDataString());
        }
    }

    @Test
    public void searchRulesOnStartScreen() throws Exception {
        installZipApps();
        searchRules(TestDevice.startHome().get());
    }

    @Test
    public void searchRulesOnDesktop() {
        installZipApps();
        searchRules(desktop());
    }

    // Rules: contacts are read off the main thread and reach the search only when the read ends;
    // the Google search icon is drawn at its image's size.
    @Test
    public void contactsReachTheSearchWhenTheirReadEnds() throws Exception {
        List<Runnable> background = new ArrayList<>();
        // Queues AsyncTask work instead of running it, so the test decides when each background
        // part runs.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        Androse home = TestDevice.startHome().get();
        key(home, MENU);
        home.findViewById(R.id.search).performClick();
        // Runs the queued contact read on the test thread; its result still has to pass through
        // the main looper, so the search shows no contacts yet.
        background.remove(0).run();
        assertEquals(0, type(home, 2, "anna").getCount());
        // Idling delivers the read's result, after which Anna's two rows appear.
        ShadowLooper.idleMainLooper();
        assertEquals(2, type(home, 2, "anna").getCount());

        // The search icon built in red keeps the width of the google drawable's image.
        Bitmap icon = ((BitmapDrawable) new SearchItem(SearchItem.SEARCH).getSearchIcon(home, Color.RED)).getBitmap();
        assertEquals(home.getResources().getDrawable(R.drawable.google).getIntrinsicWidth(), icon.getWidth());
    }

    static void installZipApps() {
        // Seven apps named Zip 1 to Zip 7, more than the five the Everything list shows.
        for (int i = 1; i <= 7; i++)
            TestDevice.installApp("com.example.zip" + i, "Zip " + i);
    }
}
