/*
 * Robolectric checks of SettingsActivity: its eight headers and their pages, the values saved in
 * "MyPrefsFile", the intents started, and the dialogs and toasts shown. open builds the activity
 * and taps one header, and page returns the fragment that tap shows. tap clicks the list row of
 * one preference, press clicks a button on the newest alert dialog, and send fills and submits a
 * mail form. Each of these helpers except page and send idles the main looper, so posted work such
 * as a fragment transaction or a dialog callback has run before the caller asserts.
 */
package com.example.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity.Header;
import android.preference.PreferenceFragment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvelin.androse.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** J13 settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Header positions in list order; eight headers, which matches the count asserted in the first
     * test.
     */
    static final int USER = 0, DEFAULT = 1, THEMES = 2, EXPERIMENTAL = 3, FEEDBACK = 4, TRANSLATE = 5, SUPPORT = 6,
            ABOUT = 7;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        TestDevice.setupDone();
        // Read after setupDone, so each test starts from the values TestDevice has stored.
        prefs = TestDevice.app().getSharedPreferences("MyPrefsFile", 0);
    }

    /** The settings, with one header tapped. */
    static SettingsActivity open(Intent settings, int header) {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        // The position doubles as the id, and no row view is needed for the click.
        activity.getListView().performItemClick(null, header, header);
        // Without idling, the fragment for the header would not be attached yet.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static PreferenceFragment page(SettingsActivity settings) {
        // Only one page is expected to be open, so the first fragment is the page the header
        // showed.
        return (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
    }

    /** Taps the row of a preference in its page's list. */
    static void tap(PreferenceFragment page, String key) {
        ListView list = page.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // Matches by identity between the adapter's item and the preference object; if no row
            // matches, nothing is clicked and the caller's later assertion fails instead.
            if (list.getItemAtPosition(i) == page.findPreference(key))
                list.performItemClick(null, i, i);
        }
        ShadowLooper.idleMainLooper();
    }

    static void press(int button) {
        // The button constant comes from DialogInterface, for example BUTTON_POSITIVE.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Fills a mail form's name and address and presses its send button. */
    static void send(View form, String name, String email) {
        ((EditText) form.findViewById(R.id.EditTextName)).setText(name);
        ((EditText) form.findViewById(R.id.EditTextEmail)).setText(email);
        // The send button is taken as the last child of the name field's parent, so the helper
        // depends on that layout order.
        ViewGroup fields = (ViewGroup) form.findViewById(R.id.EditTextName).getParent();
        fields.getChildAt(fields.getChildCount() - 1).performClick();
    }

    @Test
    public void quickMenuOpensSettingsWhoseHeadersOpenTheirPages() throws Exception {
        Androse home = TestDevice.startHome().get();
        home.findViewById(R.id.appsettings).performClick();
        // Settings are started for a result, so the home can react when they close.
        IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(R.id.SETTINGS, started.requestCode);
        // The background bitmap is written before the settings open.
        assertTrue(new File(home.getDir("bitmap", 0), "contentBitmap.jpg").exists());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
        ListView headers = settings.getListView();
        assertEquals(8, headers.getCount());
        assertTrue(headers.getHeight() > 0);
        assertTrue(settings.findViewById(R.id.ad).isShown());
        // Each header opens in a fresh activity built from the same intent, so no page is left
        // over from the previous tap.
        for (int i = 0; i < headers.getCount(); i++) {
            PreferenceFragment page = page(open(started.intent, i));
            assertEquals(((Header) headers.getItemAtPosition(i)).fragment, page.getClass().getName());
            assertTrue(page.getView().isShown());
            // The default-launcher and support pages have no ad layout.
            View ad = page.getView().findViewById(R.id.ad);
            // Every page except DEFAULT and SUPPORT must show an ad view; on those two the view
            // may be absent or hidden.
            assertEquals(i != DEFAULT && i != SUPPORT, ad != null && ad.isShown());
        }

        View about = page(open(started.intent, ABOUT)).getView().findViewById(R.id.about);
        assertTrue(about.isShown());
        ViewGroup panel = (ViewGroup) ((ViewGroup) about).getChildAt(0);
        // The last child of the about panel's first child closes the panel.
        panel.getChildAt(panel.getChildCount() - 1).performClick();
        assertFalse(about.isShown());

        // With noadsPurchased stored, the ad view is not in the layout at all, not merely hidden.
        prefs.edit().putBoolean("noadsPurchased", true).commit();
        assertNull(open(started.intent, USER).findViewById(R.id.ad));
    }

    @Test
    public void savedThemeIsListedSetAndDeleted() throws Exception {
        TestDevice.installApp("com.example.mail", "Mail");
        TestDevice.installApp("com.example.maps", "Maps");
        // Uses the start screen tiles defined by StartScreenTest, with the two apps installed
        // above.
        TestDevice.writeFile("app_list.xml", StartScreenTest.TILES);
        Androse home = TestDevice.startHome().get();
        home.showSettings(null);
        IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        SettingsActivity settings = open(started.intent, THEMES);
        View page = page(settings).getView();
        page.findViewById(R.id.themesettings).performClick();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("My Theme");
        // The positive button saves the current start screen as a theme called "My Theme", which
        // becomes the pager's single item.
        press(DialogInterface.BUTTON_POSITIVE);
        ViewPager pager = page.findViewById(R.id.pager);
        assertEquals(1, pager.getAdapter().getCount());
        View theme = pager.getChildAt(0);
        assertEquals("My Theme", ((TextView) theme.findViewById(R.id.text_label)).getText().toString());

        // The start screen changes, then the saved theme is set.
        Androse.ViewArray.clear();
        // Clearing the tiles and the colour below makes the start screen differ from the saved
        // theme, so restoring it can be told apart.
        home.refreshTiles();
        prefs.edit().putString("themeColorString", "red").commit();
        theme.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // The settings' result code is handed back to the home activity, so the home applies the
        // theme just set.
        shadowOf(home).receiveResult(started.intent, shadowOf(settings).getResultCode(), null);
        // The work view holds five children once more after the theme is set.
        assertEquals(5, ((ViewGroup) home.findViewById(R.id.work)).getChildCount());
        // The stored colour is blue again, replacing the red written just before.
        assertEquals("blue", prefs.getString("themeColorString", null));

        theme.performClick();
        // The negative button in the theme's dialog deletes the theme, leaving the pager empty.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, pager.getAdapter().getCount());
        // Checks that My_Theme.xml, the theme name with its space turned into an underscore, is
        // absent afterwards.
        assertFalse(new File(home.getFilesDir(), "My_Theme.xml").exists());
    }

    @Test
    public void userSettingsAreSavedAndProOnesStayLocked() {
        // A null intent opens the settings as a plain launch.
        PreferenceFragment page = page(open(null, USER));
        tap(page, "firstname");
        ((EditTextPreference) page.findPreference("firstname")).getEditText().setText("Grace");
        press(DialogInterface.BUTTON_POSITIVE);
        // The name ends up under FirstName, not under the preference key firstname.
        assertEquals("Grace", prefs.getString("FirstName", null));
        tap(page, "Time");
        assertTrue(prefs.getBoolean("Time", false));
        tap(page, "systemColorMain");
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming the colour dialog stores opaque black as an int under customThemeColor.
        assertEquals(0xFF000000, prefs.getInt("customThemeColor", 0));
        // Not pro: the custom colour switch does not respond.
        tap(page, "customThemeColor");
        // Without pro, tapping leaves the box unchecked.
        assertFalse(((CheckBoxPreference) page.findPreference("customThemeColor")).isChecked());
        tap(page, "wallpaper");
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(page.getActivity()).getNextStartedActivity().getAction());
    }

    @Test
    public void aCropWithoutAnInlineBitmapSavesNoUserImage() {
        SettingsActivity settings = open(null, USER);
        tap(page(settings), "userimage");
        // Tapping userimage starts the image pick for a result.
        IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "me.jpg");
        // Inserting a row into the media store yields a content Uri to pass back as the picked
        // image.
        Uri picked = settings.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The crop app hands back the image's address only.
        IntentForResult crop = shadowOf(settings).getNextStartedActivityForResult();
        // The crop result carries only the Uri and no "data" bitmap extra, so no user_image.jpg is
        // written.
        shadowOf(settings).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertFalse(new File(settings.getDir("bitmap", 0), "user_image.jpg").exists());
    }

    @Test
    public void defaultLauncherEntryAsksForHomeAndGoesWhenAlreadyDefault() {
        PreferenceFragment page = page(open(null, DEFAULT));
        tap(page, "isDefaultApp");
        // Tapping the entry starts a home-category intent so the user can choose a home app.
        assertTrue(shadowOf(page.getActivity()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        PackageManager pm = TestDevice.app().getPackageManager();
        ComponentName fakeHome = new ComponentName(TestDevice.app(), FakeHome.class);
        // FakeHome is disabled again once the chooser has been started.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(fakeHome));

        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        // Makes Androse the preferred home, as when it is already the default.
        pm.addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY, null, new ComponentName(TestDevice.app(), Androse.class));
        assertNull(page(open(null, DEFAULT)).findPreference("isDefaultApp"));
        // The entry is gone from both the DEFAULT and USER pages once Androse is the default.
        assertNull(page(open(null, USER)).findPreference("isDefaultApp"));
    }

    @Test
    public void mailFormsRefuseBlankFieldsAndNoLanguage() {
        TestDevice.installSendApp("com.example.email");
        SettingsActivity settings = open(null, FEEDBACK);
        View form = page(settings).getView();
        send(form, "Ada", "ada@mail.example");
        // The body is still empty, so the form refuses to send and shows a toast.
        assertEquals("A field is blank!", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.EditTextFeedbackBody)).setText("Nice tiles");
        send(form, "Ada", "ada@mail.example");
        // With every field filled, a mail intent starts addressed to the feedback address.
        assertEquals("feedback@mail.example", shadowOf(settings).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        settings = open(null, TRANSLATE);
        form = page(settings).getView();
        send(form, "Ada", "ada@mail.example");
        assertEquals("Select a language!", ShadowToast.getTextOfLatestToast());
        // With no language chosen, no activity starts.
        assertNull(shadowOf(settings).getNextStartedActivity());
        ((Spinner) form.findViewById(R.id.SpinnerTranslateType)).setSelection(5);
        send(form, "Ada", "ada@mail.example");
        Intent mail = shadowOf(settings).getNextStartedActivity();
        // The mail intent is aimed at the only send app installed.
        assertEquals("com.example.email", mail.getPackage());
        assertEquals("Androse 8 Translation French", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void warningOffClearsAnimDD() {
        PreferenceFragment page = page(open(null, EXPERIMENTAL));
        // The first Warning tap turns warnings on, which lets the AnimDD tap take effect.
        tap(page, "Warning");
        tap(page, "AnimDD");
        assertTrue(prefs.getBoolean("AnimDD", false));
        tap(page, "Warning");
        // Reading with a default of true shows that AnimDD was stored as false when Warning was
        // turned off.
        assertFalse(prefs.getBoolean("AnimDD", true));
    }
}
