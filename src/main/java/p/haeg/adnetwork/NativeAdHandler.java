/*
 * Pulls creative details out of an InneractiveAdSpot by reflection: the creative id, the ad unit
 * id, the creative type, and either a video URL or MRAID HTML. findAdSpot searches the ad-spot map
 * held by InneractiveAdSpotManager and takes the first spot that isSpotAvailable accepts. It then
 * calls parseResponse and fetchMediaUrls on that spot, in that order. parseResponse fills the
 * shared fields and sets parsed when it reads a "tns:Response" value, and fetchMediaUrls only
 * looks up media when parsed is false. reset clears the spot and the extracted values but leaves
 * adType, which findAdSpot sets to UNKNOWN before it parses a new spot.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.fyber.inneractive.sdk.external.ImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.ui.IAmraidWebViewController;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Map;

/**
 * Each instance keeps at most one ad spot at a time, because findAdSpot returns early until reset
 * clears adSpot.
 */
public class NativeAdHandler implements AdAdapter<Object> {

    public final AdLookupProvider sourceFactory;
    public final String placementId;
    public final FyberInterstitialConfig config;
    public final AdSdk sdk;
    public final AdFormat adFormat;
    /**
     * Attribute map from the response-data path of parseResponse; getData returns it as is.
     */
    public Map<String, String> dataMap;
    public String creativeId;
    public String adUnitId;
    public CreativeType adType;
    public String videoUrl;
    public String mraidHtml;
    public boolean hasVideo;
    /**
     * True only after the "tns:Response" path has stored the video URL or MRAID HTML, so
     * fetchMediaUrls must not search again.
     */
    public boolean parsed = false;
    public InneractiveAdSpot adSpot;

    public NativeAdHandler(FyberInterstitialConfig config, AdSdk sdk, AdFormat adFormat, String placementId, AdLookupProvider sourceFactory) {
        this.config = config;
        this.sdk = sdk;
        this.adFormat = adFormat;
        this.placementId = placementId;
        this.sourceFactory = sourceFactory;
    }

    /**
     * Tries two sources in turn: a "tns:Response" string found up to depth 2, and if that is
     * missing, an attribute map found with the configured creative-id key and depth.
     */
    public final void parseResponse(Object request) {
        AdTagResult result = AdTagLoader.findValue(
                sourceFactory.getResponseLookup(),
                request,
                "tns:Response",
                2
        );
        if (result != null && result.getValue() != null) {
            // The attribute map is searched at depth 0 of the result's holder; if none is found,
            // readAdType receives null and leaves adType unchanged.
            Map<String, String> map = ReflectionHelper.findByType(Map.class, result.getHolder(), 0);
            readAdType(map);
            // adType is still UNKNOWN here when the map has no type key, its value is not an
            // integer, or its code is neither 4 nor 8.
            if (adType == CreativeType.UNKNOWN) {
                // AdType 4 in the response marks an MRAID creative
                adType = ((String) result.getValue()).contains("<tns:AdType Value=\"4\"/>")
                        ? CreativeType.MRAID
                        : CreativeType.UNKNOWN;
            }
            String html = (String) result.getValue();
            parsed = true;
            // Every type other than MRAID, UNKNOWN included, is treated as video: the raw response
            // string becomes videoUrl and adType is forced to VIDEO.
            if (adType == CreativeType.MRAID) {
                mraidHtml = MarkupUtils.extractHtml(html);
            } else {
                videoUrl = html;
                hasVideo = true;
                adType = CreativeType.VIDEO;
            }
        } else {
            result = AdTagLoader.findValue(
                    sourceFactory.getResponseDataLookup(),
                    request,
                    config.getCreativeIdDetails().getKey(),
                    config.getResponseDetails().getMd()
            );

            // Only a Map holder is read; any other holder leaves every field as it was.
            if (result != null && result.getHolder() instanceof Map) {
                dataMap = (Map<String, String>) result.getHolder();

                creativeId = dataMap.get(config.getCreativeIdDetails().getKey());
                // Each key is tried as configured and then lower-cased with Locale.US, so the
                // fallback does not depend on the device locale.
                if (creativeId == null) {
                    creativeId = dataMap.get(config.getCreativeIdDetails().getKey().toLowerCase(Locale.US));
                    if (creativeId != null && creativeId.contains("<crid>")) {
                        // Keeps everything from the tag onward, tag included; for example
                        // "abc<crid>123" becomes "<crid>123".
                        creativeId = creativeId.substring(creativeId.indexOf("<crid>"));
                    }
                }
                adUnitId = dataMap.get(config.getAdUnitIdDetails().getKey());
                if (adUnitId == null) {
                    adUnitId = dataMap.get(config.getAdUnitIdDetails().getKey().toLowerCase(Locale.US));
                }

                readAdType(dataMap);

                // A case-insensitive match on "video" sets hasVideo: for example "Video/MP4" gives
                // true, while an empty or missing value gives false.
                if (!hasVideo) {
                    String media = dataMap.get(config.getMediaTypeDetails().getKey());
                    if (media == null) {
                        media = dataMap.get(config.getMediaTypeDetails().getKey().toLowerCase(Locale.US));
                    }
                    hasVideo = !TextUtils.isEmpty(media) && media.toLowerCase(Locale.US).contains("video");
                }
            }
        }

        // Fall back to the creative id reported in the impression data
        if (TextUtils.isEmpty(creativeId)) {
            // Runs after both branches, so it also fills the creative id on the "tns:Response"
            // path, which never sets one itself.
            ImpressionData impressionData = ReflectionHelper.findByType(ImpressionData.class, request, 2);
            if (impressionData != null) {
                creativeId = impressionData.getCreativeId();
            }
        }
    }
    public void findAdSpot(@NonNull WeakReference<Object> parent) {
        if (adSpot != null) return; // already found
        // Each Fyber class is checked before it is used, so this method does nothing when the SDK
        // is not linked instead of failing to load those classes.
        if (ClassChecker.isClassAvailable("com.fyber.inneractive.sdk.external.InneractiveAdSpotManager")
                && ClassChecker.isClassAvailable("com.fyber.inneractive.sdk.external.InneractiveAdSpot")
                && ClassChecker.isClassAvailable("com.fyber.inneractive.sdk.external.ImpressionData")
                && ClassChecker.isClassAvailable("com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController")) {
            Map<String, InneractiveAdSpot> spots = ReflectionHelper.findByLookup(sourceFactory.getAdSpotMapLookup(), Map.class, InneractiveAdSpotManager.get(), 50);
            if (spots != null) {
                // Per-spot state is cleared before any spot is parsed, so values from an earlier
                // spot cannot leak into the new one.
                hasVideo = false;
                parsed = false;
                adType = CreativeType.UNKNOWN;

                // The first entry that passes isSpotAvailable wins, so when several spots qualify,
                // the choice follows the map's iteration order.
                for (Map.Entry<String, InneractiveAdSpot> entry : spots.entrySet()) {
                    if (entry.getValue() != null && isSpotAvailable(entry.getValue())) {
                        adSpot = entry.getValue();
                        // parseResponse must run first because fetchMediaUrls decides what to
                        // fetch from parsed, hasVideo and adType.
                        parseResponse(adSpot);
                        fetchMediaUrls(adSpot);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void setAdReference(@NonNull WeakReference<Object> parent) {
        findAdSpot(parent);
    }

    // The names the DT Exchange handlers and their factory read the ad by.
    public void setAdView(@NonNull WeakReference<Object> parent) {
        findAdSpot(parent);
    }

    /** Whether a spot whose fullscreen unit has this ad was found. */
    public boolean isFullscreen() {
        return adSpot != null;
    }

    @Nullable
    public String getContent() {
        return getMraidHtml();
    }

    /** What the ad shows: its MRAID HTML, or for a video its response. */
    @Nullable
    public String getPayload() {
        return mraidHtml != null ? mraidHtml : videoUrl;
    }

    public void refresh() {
        reset();
    }

    public void clear() {
        reset();
    }

    public final void readAdType(@Nullable Map<String, String> responseAttributes) {
        if (responseAttributes != null && !responseAttributes.isEmpty()) {
            String typeStr = responseAttributes.get(config.getAdTypeDetails().getKey());
            if (typeStr == null) {
                typeStr = responseAttributes.get(config.getAdTypeDetails().getKey().toLowerCase(Locale.US));
            }
            if (typeStr != null) {
                try {
                    // fromCode maps "4" to MRAID and "8" to VIDEO, and any other number to
                    // UNKNOWN; a non-numeric value throws, is logged, and leaves adType unchanged.
                    adType = CreativeType.fromCode(Integer.parseInt(typeStr));
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    }

    /**
     * For interstitial and rewarded ads, the spot counts only if its fullscreen controller reports
     * isAvailable and a content value keyed by placementId is found under it; every other format
     * goes through isSpotReady.
     */
    public final boolean isSpotAvailable(@NonNull InneractiveAdSpot spot) {
        if (adFormat == AdFormat.INTERSTITIAL || adFormat == AdFormat.REWARDED) {
            InneractiveFullscreenUnitController startController = ReflectionHelper.findByLookup(sourceFactory.getFullscreenControllerLookup(), InneractiveFullscreenUnitController.class, spot, config.getFullscreenControllerDetails().getActualMd(sdk, adFormat));
            if (startController == null || startController.isAvailable() == false) {
                return false;
            }

            AdTagResult adTagResult = AdTagLoader.findValue(
                    sourceFactory.getControllerContentLookup(),
                    startController,
                    placementId,
                    config.getContentDetails().getActualMd(sdk, adFormat)
            );

            return adTagResult != null;
        } else {
            return isSpotReady(spot);
        }
    }

    @Nullable
    public String getCreativeId() {
        return creativeId;
    }

    @Nullable
    public String getAdUnitId() {
        return adUnitId;
    }

    @Nullable
    public InneractiveAdSpot getAdSpot() {
        return adSpot;
    }

    @Nullable
    public String getMraidHtml() {
        return mraidHtml;
    }

    @Nullable
    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Both checks are needed, because hasVideo can come from the media-type attribute even when
     * adType is MRAID.
     */
    public boolean isVideoAd() {
        return hasVideo && adType == CreativeType.VIDEO;
    }

    /**
     * The parameter receives the ad spot itself from findAdSpot; the search depth for each lookup
     * comes from the config for this SDK and format.
     */
    public final void fetchMediaUrls(Object startController) {
        if (parsed) return;

        if (hasVideo && adType == CreativeType.VIDEO) {
            AdTagResult<String> urlResult = AdTagLoader.findStringValue(
                    sourceFactory.getVideoUrlLookup(),
                    startController,
                    config.getVideoUrlDetails().getKey(),
                    false,
                    config.getVideoUrlDetails().getMl(),
                    config.getVideoUrlDetails().getActualMd(sdk, adFormat)
            );
            // The fallback lookup runs only when the primary one finds nothing; the check after it
            // stores whichever lookup succeeded.
            if (urlResult != null) {
                videoUrl = urlResult.getValue();
            } else {
                urlResult = AdTagLoader.findStringValue(
                        sourceFactory.getVideoUrlFallbackLookup(),
                        startController,
                        config.getVideoUrlFallbackDetails().getKey(),
                        false,
                        config.getVideoUrlFallbackDetails().getMl(),
                        config.getVideoUrlFallbackDetails().getActualMd(sdk, adFormat)
                );
            }
            if (urlResult != null) {
                videoUrl = urlResult.getValue();
            }
        } else if (TextUtils.isEmpty(mraidHtml)) {
            // When the MRAID controller class exists, the HTML is searched inside the controller
            // found at depth 1; otherwise the search starts from the given object directly.
            final Object controller = ClassChecker.isClassAvailable("com.fyber.inneractive.sdk.ui.IAmraidWebViewController")
                    ? ReflectionHelper.findByType(IAmraidWebViewController.class, startController, 1)
                    : startController;
            RefStringConfigAdNetworksDetails delegate = config.getMraidHtmlDetails();
            AdTagResult<String> htmlResult = AdTagLoader.findStringValue(
                    sourceFactory.getMraidHtmlLookup(),
                    controller,
                    delegate.getKey(),
                    false,
                    delegate.getMl(),
                    delegate.getActualMd(sdk, adFormat)
            );
            if (htmlResult != null) {
                mraidHtml = htmlResult.getValue();
            }
        }
    }

    @Override
    public void release() {
    }

    public final AdTagResult<String> extractContent(Object target) {
        return AdTagLoader.findContent(target, placementId, config.getContentDetails().getActualMd(sdk, adFormat));
    }

    /**
     * Looks for content in the spot's ad content first; if that throws, it retries on the spot
     * itself, and a second failure leaves text null so the result is false.
     */
    public final boolean isSpotReady(@NonNull InneractiveAdSpot spot) {
        AdTagResult<String> text = null;
        try {
            text = extractContent(spot.getAdContent());
        } catch (Throwable e) {
            Logger.logException(e);
            try {
                text = extractContent(spot);
            } catch (Throwable ex) {
            }
        }
        return spot.isReady() && text != null;
    }


    @Override
    public Object getData() {
        return dataMap;
    }

    /**
     * Clears everything findAdSpot fills except adType, so the next findAdSpot call can find and
     * parse a new spot.
     */
    public void reset() {
        adSpot = null;
        dataMap = null;
        creativeId = null;
        adUnitId = null;
        mraidHtml = null;
        videoUrl = null;
        hasVideo = false;
        parsed = false;
    }

    /**
     * These codes match the AdType values in responses; code 4 is the same value that
     * parseResponse looks for in the raw "tns:Response" text.
     */
    public enum CreativeType {
        MRAID(4),
        VIDEO(8),
        UNKNOWN(0);

        public final int code;

        CreativeType(int code) {
            this.code = code;
        }

        /**
         * Linear scan of the three constants; any unmatched code, such as 5, gives UNKNOWN, and so
         * does 0.
         */
        public static CreativeType fromCode(int code) {
            for (CreativeType c : values()) {
                if (c.code == code) return c;
            }
            return UNKNOWN;
        }
    }
}
