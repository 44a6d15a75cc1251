package android.app.wallpaper;

/**
 * Test-only placeholder: Robolectric 4.18.1's wallpaper shadow names this Android 16 class in a
 * method signature, and the Android 15 runtime lacks it, so WallpaperManager could not load.
 */
public final class WallpaperDescription {
}
