// Stand-in for the InMobi class InMobiInterstitial (the ad service is not rebuilt): a fullscreen ad that serves the
// creative handed to it through the stand-in's own setter setCreative and shows it in InMobiAdActivity; the rewards
// of a rewarded placement are unlocked only when the user watched the ad to its end and closed it.
package com.inmobi.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.ads.rendering.InMobiAdActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;

public class InMobiInterstitial {
    private final Context context;
    private final long placementId;
    private InterstitialAdEventListener listener;
    private String creative;
    /** The served ad as InMobi's ad server describes it: placement, creative id and markup. */
    private JSONObject adResponse;
    private AdMetaInfo metaInfo;
    private boolean shown;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    /** Stand-in only: the creative markup the next load serves; null serves nothing. */
    public void setCreative(String markup) {
        this.creative = markup;
    }

    /** Loads the ad; the fetch and the load are reported through the main looper. */
    public void load() {
        adResponse = creative == null ? null : response(placementId, creative);
        metaInfo = adResponse == null ? null : new AdMetaInfo(adResponse.optString("creativeId"), null);
        shown = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adResponse == null) {
                if (listener != null) listener.onAdLoadFailed(this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL));
                return;
            }
            if (listener != null) listener.onAdFetchSuccessful(this, metaInfo);
            if (listener != null) listener.onAdLoadSucceeded(this, metaInfo);
        });
    }

    public boolean isReady() {
        return adResponse != null && !shown;
    }

    public String getMarkup() {
        return adResponse == null ? null : adResponse.optString("markup");
    }

    /** Opens InMobiAdActivity with the ad; an ad not ready fails to display. */
    public void show() {
        if (!isReady()) {
            if (listener != null) listener.onAdDisplayFailed(this);
            return;
        }
        shown = true;
        InMobiAdActivity.showing = this;
        if (listener != null) listener.onAdWillDisplay(this);
        Intent intent = new Intent(context, InMobiAdActivity.class);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Called by InMobiAdActivity once it shows the ad. */
    public void onShown() {
        if (listener != null) listener.onAdDisplayed(this, metaInfo);
        if (listener != null) listener.onAdImpression(this);
    }

    /** Called by InMobiAdActivity as it closes. */
    public void onClosed(boolean watched) {
        if (watched && listener != null) listener.onRewardsUnlocked(this, new HashMap<>(Collections.singletonMap("coins", 10)));
        if (listener != null) listener.onAdDismissed(this);
    }

    /** What InMobi's ad server answers for a placement: its id, the creative's id (drawn from the markup) and the markup. */
    static JSONObject response(long placementId, String markup) {
        try {
            return new JSONObject().put("placementId", String.valueOf(placementId))
                    .put("creativeId", "im-" + Integer.toHexString(markup.hashCode())).put("markup", markup);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
