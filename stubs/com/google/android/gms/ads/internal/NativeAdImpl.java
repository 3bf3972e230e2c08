// Stand-in for the Google Mobile Ads native ad a load gives (the ad service is not rebuilt): its assets are those of
// the creative its request carried.
package com.google.android.gms.ads.internal;

import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.Collections;
import java.util.List;

/**
 * Each getter reads one asset from the creative's JSON. Here destroy does nothing, whereas in the
 * SDK a native ad must not be used after it is destroyed.
 */
public final class NativeAdImpl extends NativeAd {
    private NativeAssets assets;

    public NativeAdImpl(NativeAssets assets) {
        this.assets = assets;
    }

    @Override
    public String getHeadline() {
        return assets.text("title");
    }

    @Override
    public String getBody() {
        return assets.text("body");
    }

    @Override
    public String getCallToAction() {
        return assets.text("call_to_action");
    }

    @Override
    public String getAdvertiser() {
        return assets.text("advertiser");
    }

    @Override
    public String getPrice() {
        return assets.text("price");
    }

    @Override
    public String getStore() {
        return assets.text("store");
    }

    @Override
    public Double getStarRating() {
        String rating = assets.text("rating");
        return rating == null ? null : Double.valueOf(rating);
    }

    @Override
    public Image getIcon() {
        return assets.image("icon");
    }

    @Override
    public List<Image> getImages() {
        Image image = assets.image("image");
        return image == null ? Collections.emptyList() : Collections.singletonList(image);
    }

    @Override
    public ResponseInfo getResponseInfo() {
        return assets.getResponseInfo();
    }

    @Override
    public void destroy() {
    }
}
