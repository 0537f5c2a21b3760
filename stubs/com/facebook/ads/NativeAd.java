// Stand-in for the native-ads SDK, which cannot be had here. It serves no ads.
// No instance is ever handed out: NativeAdsManager.nextNativeAd returns null.
package com.facebook.ads;

import android.widget.ImageView;

public class NativeAd implements Ad {
    public enum MediaCacheFlag {
        ALL
    }

    public static class Image {
        public String getUrl() {
            return null;
        }

        public int getWidth() {
            return 0;
        }

        public int getHeight() {
            return 0;
        }
    }

    /**
     * Leaves the view unchanged; the SDK downloads the image into it.
     */
    public static void downloadAndDisplayImage(Image image, ImageView view) {
    }

    /**
     * Always null here; the SDK returns the loaded ad's icon.
     */
    public Image getAdIcon() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdSubtitle() {
        return null;
    }

    public void setAdListener(AdListener listener) {
    }

    public void registerViewForInteraction(android.view.View view) {
    }

    public void unregisterView() {
    }
}
