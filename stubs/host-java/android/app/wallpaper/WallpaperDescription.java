/*
 * Stand-in on the test classpath only: Robolectric 4.18.1's wallpaper shadow names this SDK 36
 * class, and on SDK 35 setWallpaper throws NoClassDefFoundError without it.
 */
package android.app.wallpaper;

/**
 * Empty, unlike the SDK 36 class of this name.
 */
public final class WallpaperDescription {
}
