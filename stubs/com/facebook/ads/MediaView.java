// Stand-in for the native-ads SDK, which cannot be had here. It serves no ads.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing; the SDK view shows the ad's media.
     */
    public void setNativeAd(NativeAd ad) {
    }
}
