// Stand-in for the native-ads SDK, which cannot be had here. It serves no ads.
package com.facebook.ads;

public class AdError {
}
