// Stand-in for the Pangle SDK's banner ad (an ad service, not rebuilt): its view renders the creative that the start
// or a test hands in, with the express video view the SDK plays a video creative in; the SDK keeps the creative's
// material as JSON text.
package com.bytedance.sdk.openadsdk.api.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.api.PAGAdWebView;
import com.bytedance.sdk.openadsdk.core.nativeexpress.ExpressVideoView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PAGBannerAd {
    private final String materialMeta;
    private final FrameLayout bannerView;
    private final Map<String, Object> mediaExtraInfo = new HashMap<>();
    private PAGBannerAdInteractionListener interactionListener;

    /** The stand-in's own: a banner loaded at once, as a mediation adapter loads it. */
    public PAGBannerAd(Context context, String placementId, String creative) {
        try {
            materialMeta = new JSONObject().put("creative_id", "pangle-" + Integer.toHexString(creative.hashCode()))
                    .put("html", creative).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        bannerView = new FrameLayout(context);
        bannerView.addView(new PAGAdWebView(context, creative));
        bannerView.addView(new ExpressVideoView(context));
        mediaExtraInfo.put("tag_id", placementId);
    }

    /** The stand-in's own: posts the load to the main looper and serves the given creative. */
    public static void loadAd(Context context, String placementId, String creative, PAGBannerAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (creative == null) {
                listener.onError(20001, "no ad");
                return;
            }
            listener.onAdLoaded(new PAGBannerAd(context, placementId, creative));
        });
    }

    public View getBannerView() {
        return bannerView;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }

    public void setAdInteractionListener(PAGBannerAdInteractionListener listener) {
        this.interactionListener = listener;
    }

    /** The stand-in's own: the banner came on screen. */
    public void onShowed() {
        if (interactionListener != null) {
            interactionListener.onAdShowed();
        }
    }

    public void destroy() {
        interactionListener = null;
    }
}
