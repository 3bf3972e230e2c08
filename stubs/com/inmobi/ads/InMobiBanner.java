// Stand-in for the InMobi class InMobiBanner (the ad service is not rebuilt): a banner view that serves the
// creative handed to it through the stand-in's own setter setCreative, shown in InMobi's RenderView.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.ads.rendering.RenderView;

import org.json.JSONException;
import org.json.JSONObject;

public class InMobiBanner extends FrameLayout {
    private final long placementId;
    private BannerAdEventListener listener;
    private String creative;
    /** The served ad as InMobi's ad server describes it: placement, creative id and markup. */
    private JSONObject adResponse;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    /** Stand-in only: the creative markup the next load serves; null serves nothing. */
    public void setCreative(String markup) {
        this.creative = markup;
    }

    /** Posts the load to the main looper: fetches the ad, shows its creative and reports each step. */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (creative == null) {
                InMobiAdRequestStatus noFill = new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL);
                if (listener != null) listener.onAdFetchFailed(this, noFill);
                if (listener != null) listener.onAdLoadFailed(this, noFill);
                return;
            }
            adResponse = InMobiInterstitial.response(placementId, creative);
            AdMetaInfo info = new AdMetaInfo(adResponse.optString("creativeId"), null);
            if (listener != null) listener.onAdFetchSuccessful(this, info);
            removeAllViews();
            addView(new RenderView(getContext(), creative));
            if (listener != null) listener.onAdLoadSucceeded(this, info);
            if (listener != null) listener.onAdImpression(this);
        });
    }
}
