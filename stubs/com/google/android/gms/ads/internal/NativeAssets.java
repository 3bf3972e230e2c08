// Stand-in for what a Google Mobile Ads native ad keeps of the response it was served from (the ad service is not
// rebuilt): the creative the request carried, the ad's assets as JSON ("title", "body", "call_to_action", "advertiser",
// "icon", "image", "click_url", "video"), and the adapter of the network that served it.
package com.google.android.gms.ads.internal;

import android.net.Uri;

import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.nativead.NativeAd;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.UUID;

public final class NativeAssets {
    private final String response;
    private final Object adapter;
    private final ResponseInfo responseInfo;

    public NativeAssets(String adUnitId, String creative, Object adapter) {
        this.response = creative;
        this.adapter = adapter;
        String adapterClass = adapter == null ? ResponseInfo.ADMOB_ADAPTER : adapter.getClass().getName();
        this.responseInfo = new ResponseInfo(adapterClass, UUID.randomUUID().toString(),
                Collections.singletonList(new AdapterResponseInfo(adapterClass, null, adUnitId)));
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /** The asset's text, or null when the creative has none. */
    public String text(String name) {
        try {
            JSONObject json = new JSONObject(response);
            return json.isNull(name) ? null : json.optString(name);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The asset as an image, or null when the creative has none. */
    public NativeAd.Image image(String name) {
        String url = text(name);
        if (url == null) {
            return null;
        }
        return new NativeAd.Image() {
            @Override
            public Uri getUri() {
                return Uri.parse(url);
            }
        };
    }
}
