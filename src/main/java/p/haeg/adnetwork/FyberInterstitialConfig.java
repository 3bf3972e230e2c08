package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

/** Config of Fyber interstitials: where the ad spot's parts sit, and the response attribute keys. */
public final class FyberInterstitialConfig extends AdWebViewConfigHolder {

    private final RefStringConfigAdNetworksDetails creativeIdDetails;
    private final RefStringConfigAdNetworksDetails responseDetails;
    private final RefStringConfigAdNetworksDetails adUnitIdDetails;
    private final RefStringConfigAdNetworksDetails mediaTypeDetails;
    private final RefStringConfigAdNetworksDetails adTypeDetails;
    private final RefStringConfigAdNetworksDetails fullscreenControllerDetails;
    private final RefStringConfigAdNetworksDetails contentDetails;
    private final RefStringConfigAdNetworksDetails videoUrlDetails;
    private final RefStringConfigAdNetworksDetails videoUrlFallbackDetails;
    private final RefStringConfigAdNetworksDetails mraidHtmlDetails;

    public FyberInterstitialConfig(@Nullable JSONObject config) {
        super(config, "interstitial");
        creativeIdDetails = parseDetails("crid", RefStringConfigAdNetworksDetails.class, new RefStringConfigAdNetworksDetails());
        responseDetails = parseDetails("response", RefStringConfigAdNetworksDetails.class, new RefStringConfigAdNetworksDetails());
        adUnitIdDetails = parseDetails("ad_unit", RefStringConfigAdNetworksDetails.class, new RefStringConfigAdNetworksDetails());
        mediaTypeDetails = parseDetails("media_type", RefStringConfigAdNetworksDetails.class, new RefStringConfigAdNetworksDetails());
        adTypeDetails = parseDetails("ad_type", RefStringConfigAdNetworksDetails.class, new RefStringConfigAdNetworksDetails());
        fullscreenControllerDetails = parseDetails("controller", RefStringConfigAdNetworksDetails.class, new RefStringConfigAdNetworksDetails());
        contentDetails = parseDetails("content", RefStringConfigAdNetworksDetails.class, new RefStringConfigAdNetworksDetails());
        videoUrlDetails = parseDetails("video_url", RefStringConfigAdNetworksDetails.class, new RefStringConfigAdNetworksDetails());
        videoUrlFallbackDetails = parseDetails("video_url_fallback", RefStringConfigAdNetworksDetails.class, new RefStringConfigAdNetworksDetails());
        mraidHtmlDetails = parseDetails("mraid_html", RefStringConfigAdNetworksDetails.class, new RefStringConfigAdNetworksDetails());
    }

    /** Response attribute holding the creative id. */
    @NonNull
    public RefStringConfigAdNetworksDetails getCreativeIdDetails() {
        return creativeIdDetails;
    }

    /** Depth of the response attribute map. */
    @NonNull
    public RefStringConfigAdNetworksDetails getResponseDetails() {
        return responseDetails;
    }

    /** Response attribute holding the ad unit id. */
    @NonNull
    public RefStringConfigAdNetworksDetails getAdUnitIdDetails() {
        return adUnitIdDetails;
    }

    /** Response attribute holding the media type. */
    @NonNull
    public RefStringConfigAdNetworksDetails getMediaTypeDetails() {
        return mediaTypeDetails;
    }

    /** Response attribute holding the ad type. */
    @NonNull
    public RefStringConfigAdNetworksDetails getAdTypeDetails() {
        return adTypeDetails;
    }

    /** Depth of the fullscreen unit controller. */
    @NonNull
    public RefStringConfigAdNetworksDetails getFullscreenControllerDetails() {
        return fullscreenControllerDetails;
    }

    /** Depth of the ad content. */
    @NonNull
    public RefStringConfigAdNetworksDetails getContentDetails() {
        return contentDetails;
    }

    /** Field, length and depth of the video URL. */
    @NonNull
    public RefStringConfigAdNetworksDetails getVideoUrlDetails() {
        return videoUrlDetails;
    }

    /** Second place to look for the video URL. */
    @NonNull
    public RefStringConfigAdNetworksDetails getVideoUrlFallbackDetails() {
        return videoUrlFallbackDetails;
    }

    /** Field, length and depth of the MRAID HTML. */
    @NonNull
    public RefStringConfigAdNetworksDetails getMraidHtmlDetails() {
        return mraidHtmlDetails;
    }
}
