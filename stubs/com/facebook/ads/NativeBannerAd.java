// Stand-in for the Facebook Audience Network class NativeBannerAd (the ad service is not rebuilt); a type only.
package com.facebook.ads;

import android.content.Context;

public class NativeBannerAd {
    public NativeBannerAd(Context context, String placementId) {
    }
}
