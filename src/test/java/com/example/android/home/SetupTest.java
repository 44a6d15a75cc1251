/*
 * Robolectric checks of the five-panel Setup wizard and the eight-page Help activity. They click
 * buttons found by id or by their visible text and read which panel is visible. PANELS, BACKS and
 * PAGES map indices to view ids, and showing turns visibility into an index, so one equality
 * assertion also checks that exactly one panel is shown. The first test follows a first start from
 * the home activity through every panel, saved preference and started intent, up to Help.
 */
package com.example.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.norvelin.androse.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** J14 setup wizard and J15 help. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    static final int[] PANELS = { R.id.one, R.id.two, R.id.three, R.id.four, R.id.five };
    /**
     * Index 0 holds 0 because the first panel has no back button; the back loop stops at 1, so
     * that entry is never used.
     */
    static final int[] BACKS = { 0, R.id.back_one, R.id.back, R.id.back_two, R.id.back_three };
    static final int[] PAGES = { R.id.hone, R.id.htwo, R.id.hthree, R.id.hfour, R.id.hfive, R.id.hsix,
            R.id.hseven, R.id.height };

    /** The one panel showing. */
    int showing(Activity activity, int[] panels) {
        // -1 means no panel is visible and -2 means more than one, so neither can equal a real
        // index.
        int shown = -1;
        for (int i = 0; i < panels.length; i++) {
            if (activity.findViewById(panels[i]).getVisibility() == View.VISIBLE)
                shown = shown == -1 ? i : -2;
        }
        return shown;
    }

    void click(Activity activity, int panel, int text) {
        ArrayList<View> buttons = new ArrayList<View>();
        // Matches views whose text equals the string resource; get(0) throws if the panel has no
        // such view.
        activity.findViewById(panel).findViewsWithText(buttons, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
    }

    @Test
    public void firstStartRunsTheWizardThenHelp() throws Exception {
        TestDevice.installSendApp("com.example.sms");
        Androse home = TestDevice.startHome().get();
        // The wizard is built from the intent the home started, as on a first start.
        Setup setup = Robolectric.buildActivity(Setup.class, shadowOf(home).getNextStartedActivity()).setup().get();
        SharedPreferences prefs = setup.getSharedPreferences("MyPrefsFile", 0);
        setup.onBackPressed();
        assertEquals(setup.getString(R.string.must_complete), ShadowToast.getTextOfLatestToast());
        // Back is refused until setup is complete; the activity only shows a toast and keeps
        // running.
        assertFalse(setup.isFinishing());

        ((EditText) setup.findViewById(R.id.editFirst)).setText("Ada");
        ((EditText) setup.findViewById(R.id.editLast)).setText("Lovelace");
        click(setup, R.id.one, R.string.next);
        // Next on the first panel stores the names typed into it.
        assertEquals("Lovelace", prefs.getString("LastName", null));
        // One colour choice sets both the theme colour and the menu colour.
        setup.findViewById(R.id.redgrey).performClick();
        assertEquals("red", prefs.getString("themeColorString", null));
        assertEquals("grey", prefs.getString("menuColorString", null));
        click(setup, R.id.two, R.string.next);
        // The 24-hour box starts checked; unchecked, "Time" is saved as true.
        CheckBox clock = setup.findViewById(R.id.clock_checkbox);
        assertTrue(clock.isChecked());
        clock.setChecked(false);
        click(setup, R.id.three, R.string.next);
        assertTrue(prefs.getBoolean("Time", false));

        // The gallery gives a picked image, the crop app a cropped bitmap.
        setup.findViewById(R.id.setup_user_image).performClick();
        Intent pick = shadowOf(setup).getNextStartedActivity();
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "me.jpg");
        Uri picked = setup.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        shadowOf(setup).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Bitmap cropped = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
        // Unlike a crop that returns only a Uri, a 128 by 128 bitmap in the "data" extra is saved
        // as user_image.jpg and shown in the image view.
        shadowOf(setup).receiveResult(shadowOf(setup).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        assertTrue(new File(setup.getDir("bitmap", 0), "user_image.jpg").exists());
        assertTrue(((ImageView) setup.findViewById(R.id.setup_user_image)).getDrawable() instanceof BitmapDrawable);
        click(setup, R.id.four, R.string.next);
        // Index 4 is the fifth and last panel.
        assertEquals(4, showing(setup, PANELS));

        click(setup, R.id.five, R.string.share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(setup).getNextStartedActivity().getAction());
        click(setup, R.id.five, R.string.finish);
        // Finish on a first start opens Help, stores newStart as 1 and closes the wizard.
        assertEquals(Help.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, prefs.getInt("newStart", 0));
        assertTrue(setup.isFinishing());
    }

    @Test
    public void panelsStepInOrderBothWays() {
        Setup setup = Robolectric.buildActivity(Setup.class).setup().get();
        for (int i = 0; i < 4; i++) {
            // Each Next shows the following panel and hides the one before.
            assertEquals(i, showing(setup, PANELS));
            click(setup, PANELS[i], R.string.next);
        }
        for (int i = 4; i > 0; i--) {
            assertEquals(i, showing(setup, PANELS));
            // BACKS[i] is the back button on panel i, which returns to panel i - 1.
            setup.findViewById(BACKS[i]).performClick();
        }
        assertEquals(0, showing(setup, PANELS));
    }

    @Test
    public void runAgainItEndsWithoutHelp() throws Exception {
        TestDevice.setupDone();
        TestDevice.startHome();
        Setup setup = Robolectric.buildActivity(Setup.class).setup().get();
        // With no share app whose name the list looks for, Share starts nothing.
        TestDevice.installSendApp("com.acme.notebook");
        click(setup, R.id.five, R.string.share);
        assertNull(shadowOf(setup).getNextStartedActivity());
        click(setup, R.id.five, R.string.finish);
        // With setup already done, Finish starts nothing and only closes the wizard.
        assertNull(shadowOf(setup).getNextStartedActivity());
        assertTrue(setup.isFinishing());
    }

    @Test
    public void helpHasEightPagesWithNextBackShareAndEnd() {
        TestDevice.installSendApp("com.example.sms");
        Help help = Robolectric.buildActivity(Help.class).setup().get();
        // The bar holds back, skip and next.
        ViewGroup bar = help.findViewById(R.id.menu_bar);
        for (int i = 0; i < 8; i++) {
            assertEquals(i, showing(help, PAGES));
            // The third child of the bar is next; after the eighth click the help stays on the
            // last page, index 7.
            bar.getChildAt(2).performClick();
        }
        assertEquals(7, showing(help, PAGES));
        bar.getChildAt(0).performClick();
        assertEquals(6, showing(help, PAGES));
        // Returns to the last page, where the share and finish buttons are.
        bar.getChildAt(2).performClick();
        click(help, R.id.height, R.string.share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(help).getNextStartedActivity().getAction());
        click(help, R.id.height, R.string.finish);
        assertTrue(help.isFinishing());
    }
}
