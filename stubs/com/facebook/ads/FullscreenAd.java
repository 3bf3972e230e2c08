// Stand-in for the shared part of the Audience Network SDK's fullscreen ads (InterstitialAd, RewardedVideoAd; an
// ad service, not rebuilt): a placement's ad, loaded on the main looper with the creative the game (or a test)
// handed in, which the ad keeps as the ad server's JSON answer; shown in AudienceNetworkActivity.
package com.facebook.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

abstract class FullscreenAd {
    private final Context context;
    private final String placementId;
    private String creative;
    private JSONObject adResponse;

    FullscreenAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    /** Stand-in only: the creative markup the next load is served; null: no fill. */
    public void setCreative(String creative) {
        this.creative = creative;
    }

    public boolean isAdLoaded() {
        return adResponse != null;
    }

    /** The ad server answers at once; the listener hears of it on the main looper. */
    void loadAd() {
        try {
            adResponse = creative == null ? null : new JSONObject().put("placement_id", placementId).put("markup", creative);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adResponse == null) {
                onError("No fill");
            } else {
                onLoaded();
            }
        });
    }

    String getMarkup() {
        return adResponse == null ? null : adResponse.optString("markup");
    }

    public boolean show() {
        if (adResponse == null) {
            return false;
        }
        AudienceNetworkActivity.pending = this;
        context.startActivity(new Intent(context, AudienceNetworkActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    public void destroy() {
        adResponse = null;
    }

    abstract void onLoaded();

    abstract void onError(String message);

    abstract void onDisplayed();

    abstract void onClosed(boolean watched);
}
