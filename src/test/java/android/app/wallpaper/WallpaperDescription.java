// Stands in for android.app.wallpaper.WallpaperDescription (SDK 36), which Robolectric 4.18.1's
// ShadowWallpaperManager names but the SDK 35 android-all jar lacks; without it WallpaperManager
// cannot load in tests. Test host only.
package android.app.wallpaper;

public final class WallpaperDescription {
}
