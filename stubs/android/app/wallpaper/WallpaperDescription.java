/*
 * Stand-in for an Android 16 platform class, not app code. Robolectric 4.18.1's WallpaperManager
 * shadow names this class in some method signatures, and the SDK 35 android-all jar that the
 * tests run on lacks it, so without it WallpaperManager can't load under test. Nothing calls it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
