// Stand-in for the banner ad view of a mobile-ads SDK, which cannot be had here. It shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class e extends View {
    public e(Context context) {
        super(context);
    }

    /** Releases the banner; there is nothing to release. */
    public void c() {
    }
}
