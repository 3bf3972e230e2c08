// Stand-in for the Moloco SDK's fullscreen ad (an ad service, not rebuilt): it keeps the bid response it was served,
// whose bid holds the creative that the start or a test hands in, and shows it in VastActivity.
package com.moloco.sdk.publisher;

import android.content.Context;

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullscreenAd {
    private final Context context;
    private final String bidResponse;
    private AdShowListener showListener;
    private boolean watched;

    /** The stand-in's own: an ad served with one bid whose markup is the given creative. */
    public FullscreenAd(Context context, String creative) {
        this.context = context;
        try {
            JSONObject bid = new JSONObject().put("crid", "moloco-" + Integer.toHexString(creative.hashCode()))
                    .put("adm", creative);
            this.bidResponse = new JSONObject().put("seatbid",
                    new JSONArray().put(new JSONObject().put("bid", new JSONArray().put(bid)))).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Opens VastActivity with this ad. */
    public void show(AdShowListener listener) {
        showListener = listener;
        VastActivity.open(context, this);
        if (listener != null) {
            listener.onAdShowSuccess();
        }
    }

    /** The stand-in's own: the user watched the ad to its end. */
    public void onWatched() {
        watched = true;
    }

    /** The stand-in's own: VastActivity closed; a watched ad rewards the user first. */
    public void onClosed() {
        AdShowListener listener = showListener;
        if (listener == null) {
            return;
        }
        if (watched) {
            listener.onUserRewarded();
        }
        listener.onAdHidden();
    }

    /** The stand-in's own: the creative's markup, which VastActivity renders. */
    public String getMarkup() {
        try {
            return new JSONObject(bidResponse).getJSONArray("seatbid").getJSONObject(0).getJSONArray("bid")
                    .getJSONObject(0).getString("adm");
        } catch (JSONException e) {
            return null;
        }
    }
}
