// Stand-in for what the Pangle SDK's fullscreen ads share (an ad service, not rebuilt): the ad's material as the SDK
// keeps it (a JSON text whose creative holds the markup that the start or a test hands in), the WebView that renders
// it, and the activity the ad shows in.
package com.bytedance.sdk.openadsdk.api;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.sdk.openadsdk.TTAdConstant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PAGFullScreenAd {
    private static PAGFullScreenAd showing;

    private final String materialMeta;
    private final String markup;
    private boolean watched;

    protected PAGFullScreenAd(String creative, boolean video) {
        this.markup = creative;
        try {
            JSONObject material = new JSONObject()
                    .put("creative_id", "pangle-" + Integer.toHexString(creative.hashCode()))
                    .put("image_mode", video ? TTAdConstant.IMAGE_MODE_VIDEO : TTAdConstant.IMAGE_MODE_LARGE_IMG)
                    .put("target_url", "")
                    .put("app", new JSONObject().put("download_url", "https://play.google.com/store/apps/details?id=com.example.game"))
                    .put("html", creative);
            this.materialMeta = new JSONObject().put("creatives", new JSONArray().put(material)).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Opens the ad's activity with this ad. */
    protected void showIn(Activity activity, Class<? extends Activity> screen) {
        showing = this;
        activity.startActivity(new Intent(activity, screen));
        onShowed();
    }

    /** The stand-in's own: the ad the activity now opening shows. */
    public static PAGFullScreenAd takeShowing() {
        PAGFullScreenAd ad = showing;
        showing = null;
        return ad;
    }

    /** The stand-in's own: the creative's markup. */
    public String getMarkup() {
        return markup;
    }

    /** The stand-in's own: the user watched the ad to its end. */
    public void onWatched() {
        watched = true;
    }

    /** The stand-in's own: the activity closed; a watched rewarded ad pays its reward first. */
    public void onClosed() {
        if (watched) {
            onWatchedAndClosed();
        }
        onDismissed();
    }

    protected abstract void onShowed();

    protected void onWatchedAndClosed() {
    }

    protected abstract void onDismissed();
}
