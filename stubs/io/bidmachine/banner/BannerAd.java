// Stand-in for the BidMachine SDK's banner ad (an ad service, not rebuilt).
package io.bidmachine.banner;

import android.content.Context;

import io.bidmachine.BidMachineAd;
import io.bidmachine.CreativeFormat;

public class BannerAd extends BidMachineAd<BannerAd, Object, Object, Object, Object, Object> {
    BannerAd(Context context, String creative) {
        super(context, creative, CreativeFormat.Banner);
    }
}
