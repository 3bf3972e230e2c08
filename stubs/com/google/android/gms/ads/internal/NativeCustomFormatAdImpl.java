// Stand-in for the Google Mobile Ads native custom-format ad a load gives (the ad service is not rebuilt): its named
// assets are those of the creative its request carried.
package com.google.android.gms.ads.internal;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.util.Arrays;
import java.util.List;

public final class NativeCustomFormatAdImpl implements NativeCustomFormatAd {
    private static final List<String> ASSET_NAMES = Arrays.asList("title", "body", "call_to_action", "icon", "image");

    private final String customFormatId;
    private NativeAssets assets;

    public NativeCustomFormatAdImpl(String customFormatId, NativeAssets assets) {
        this.customFormatId = customFormatId;
        this.assets = assets;
    }

    @Override
    public String getCustomFormatId() {
        return customFormatId;
    }

    /** The asset names the creative fills. */
    @Override
    public List<String> getAvailableAssetNames() {
        List<String> names = new java.util.ArrayList<>();
        for (String name : ASSET_NAMES) {
            if (assets.text(name) != null) {
                names.add(name);
            }
        }
        return names;
    }

    @Override
    public CharSequence getText(String assetName) {
        return assets.text(assetName);
    }

    /** Only the icon and image assets are images. */
    @Override
    public NativeAd.Image getImage(String assetName) {
        return "icon".equals(assetName) || "image".equals(assetName) ? assets.image(assetName) : null;
    }

    @Override
    public void destroy() {
    }
}
