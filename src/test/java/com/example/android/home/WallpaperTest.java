/*
 * Checks under Robolectric that a SET_WALLPAPER request resolves to the Wallpaper activity, that
 * the chooser's gallery shows two images, and that tapping one sets that image as the wallpaper,
 * returns RESULT_OK and finishes the chooser.
 */
package com.example.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Gallery;
import android.widget.ImageView;

import com.norvelin.androse.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J16 wallpaper chooser. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    @Test
    public void tappingABundledWallpaperSetsItOnce() {
        // The settings' and quick menu's wallpaper entries ask for SET_WALLPAPER.
        Intent pick = new Intent(Intent.ACTION_SET_WALLPAPER);
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, so this
        // proves a plain SET_WALLPAPER intent reaches Wallpaper.
        assertEquals(Wallpaper.class.getName(), TestDevice.app().getPackageManager()
                .resolveActivity(pick, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        Wallpaper chooser = Robolectric.buildActivity(Wallpaper.class, pick).setup().get();
        Gallery gallery = chooser.findViewById(R.id.gallery);
        assertEquals(2, gallery.getCount());
        // The gallery must have built a real view with a drawable for position 1 before that view
        // is tapped.
        assertNotNull(((ImageView) gallery.getChildAt(1)).getDrawable());

        // Item 1 is tapped first and item 0 after the chooser is already finishing; the asserts
        // expect bg_eco set and bg_skyline not, so only one choice may take effect.
        gallery.performItemClick(gallery.getChildAt(1), 1, 1);
        gallery.performItemClick(gallery.getChildAt(0), 0, 0);
        WallpaperManager wallpaper = WallpaperManager.getInstance(chooser);
        assertTrue(wallpaper.hasResourceWallpaper(R.drawable.bg_eco));
        assertFalse(wallpaper.hasResourceWallpaper(R.drawable.bg_skyline));
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertTrue(chooser.isFinishing());
    }
}
