// Stand-in for the native-ads SDK, which cannot be had here. It serves no ads.
// It loads nothing: once asked, it counts as loaded with no ads.
package com.facebook.ads;

import android.content.Context;

public class NativeAdsManager {
    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError error);
    }

    private boolean loaded;

    /**
     * Ignores every argument, and setListener drops its listener, so no callback ever fires.
     */
    public NativeAdsManager(Context context, String placementId, int count) {
    }

    public void setListener(Listener listener) {
    }

    public void loadAds(NativeAd.MediaCacheFlag flag) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public int getUniqueNativeAdCount() {
        return 0;
    }

    public NativeAd nextNativeAd() {
        return null;
    }
}
