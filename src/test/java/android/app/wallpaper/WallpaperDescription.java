package android.app.wallpaper;

/**
 * Robolectric 4.18.1's wallpaper shadow names this API 36 type, which the SDK 35 jar lacks; without
 * it WallpaperManager cannot load in tests.
 */
public final class WallpaperDescription {
}
