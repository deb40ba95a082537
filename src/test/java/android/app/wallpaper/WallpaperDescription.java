package android.app.wallpaper;

/**
 * Host fix for the tests, not app code: Robolectric 4.18.1's ShadowWallpaperManager declares
 * fields of this Android 16 type, which SDK 35's android-all lacks, so WallpaperManager fails to
 * initialise (NoClassDefFoundError). This empty placeholder lets the shadow load; nothing uses it.
 */
public final class WallpaperDescription {
}
