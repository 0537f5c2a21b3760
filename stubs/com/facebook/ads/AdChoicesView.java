// Stand-in for the native-ads SDK, which cannot be had here. It serves no ads.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {
    /**
     * Ignores ad and expandable, so no AdChoices icon appears.
     */
    public AdChoicesView(Context context, NativeAd ad, boolean expandable) {
        super(context);
    }
}
