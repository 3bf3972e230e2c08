/*
 * Pulls a Chartboost rewarded ad's creative data out through configured reflection and turns it
 * into either a markup string or a JSON summary. parseAd loads a map of placeholder keys through
 * loadMarkup. An "{% adm %}" entry means the ad carries markup, which is decoded and typed as VAST
 * or left as MRAID. Without that entry the class switches to JSON mode, where extractLandingPage
 * and buildJson assemble a JSONObject. markupType, set during parsing, decides what getData,
 * isJson and isVast report, and clearData wipes the parsed fields so the next parseAd call runs
 * again.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.chartboost.sdk.ads.Ad;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardedAdConfig extends AdBaseAdapter<Object> {

    public String creativeId;

    public String markup;

    public String impressionId;

    public String landingPage;

    public String videoLink;

    public String description;

    public String appName;

    /**
     * Filled only by buildJson in JSON mode; getData returns it instead of markup when markupType
     * is JSON.
     */
    public JSONObject json;
    /**
     * Starts as MRAID and changes inside parseAd; clearData sets it back to MRAID and clears
     * landingPage.
     */
    public DataType markupType = DataType.MRAID;
    public final ChartboostRewardedConfig configProvider;

    public RewardedAdConfig(ChartboostRewardedConfig configProvider) {
        this.configProvider = configProvider;
    }

    /**
     * Reads the key and md from the provider's details and passes them, with the reflection id and
     * ad, to AdTagLoader; parseAd and extractLandingPage both call it with
     * ReflectionId.UNCACHEABLE.
     */
    public final AdTagResult<String> loadMarkup(ReflectionId reflection, Object ad) {
        RefStringConfigAdNetworksDetails details = configProvider.getDataConfig();
        return AdTagLoader.load(
                reflection,
                ad,
                details.getKey(),
                details.getMd()
        );
    }
    public void onReset() {
    }
    public void parseAd(@NonNull WeakReference<Object> adViewRef) {
        if (adViewRef.get() != null) {
            // A non-empty creativeId marks the data as already parsed, so repeat calls do nothing
            // until clearData resets it.
            if (this.creativeId == null || this.creativeId.isEmpty()) {
                try {
                    if (adViewRef.get() == null) return;
                    Ad ad = (Ad) adViewRef.get();
                    if (ad == null) return;
                    this.location = ad.getLocation();
                    AdTagResult<String> adTagResult = loadMarkup(ReflectionId.UNCACHEABLE, ad);
                    if (adTagResult == null) return;
                    // The loaded value is treated as a map from placeholder keys such as "{% crid
                    // %}" to strings; an empty map ends parsing with nothing set.
                    Map<String, String> map = (Map<String, String>) adTagResult.getValue();
                    if (map == null || map.isEmpty()) return;
                    if (map.containsKey("{% adm %}")) {
                        String m = map.get("{% adm %}");
                        if (m == null || m.isEmpty()) return;
                        // A URL in the adm slot is not stored, so markup stays null and the type
                        // stays unchanged.
                        if (!URLUtil.isValidUrl(m)) {
                            String encoding = map.get("{% encoding %}");
                            this.markup = Base64Decoder.instance.decodeIfEncoded(encoding, m);
                            // Only a decoded body beginning with "<?xml", "<VAST" or "<vast"
                            // becomes VAST; any other text keeps the MRAID default.
                            if (!TextUtils.isEmpty(markup) && (markup.startsWith("<?xml") || markup.startsWith("<VAST") || markup.startsWith("<vast"))) {
                                markupType = DataType.VAST;
                            }
                        }
                    } else {
                        this.markupType = DataType.JSON;
                        this.extractLandingPage(adTagResult, ad);
                    }
                    // These fields are read whichever branch ran; keys missing from the map leave
                    // them null.
                    this.impressionId = map.get("{% impression_id %}");
                    this.creativeId = map.get("{% crid %}");
                    this.appName = map.get("{% app_name %}");
                    this.videoLink = map.get("{% video_link %}");
                    this.description = map.get("{% description %}");
                    // Runs after the fields above are read so the JSON picks up the creative,
                    // impression, video and app values.
                    if (markupType == DataType.JSON) {
                        buildJson();
                    }
                } catch (Exception e) {
                    // Any failure, including a failed cast of the ad or the map, is logged and
                    // leaves whatever fields were already set.
                    Logger.logException(e);
                }
            }
        }
    }


    public final void extractLandingPage(@NonNull AdTagResult<String> adTag, @NonNull Object ad) {
        // Every error here is swallowed without logging, so landingPage keeps its previous value.
        try {
            RefStringConfigAdNetworksDetails extractionDetails = configProvider.getExtractionDetails();
            AdTagResult<String> targetAdTag = adTag;
            // When the given result carries no error message, a freshly loaded result is used for
            // extraction instead.
            if (targetAdTag.getErrorMessage() == null || targetAdTag.getErrorMessage().isEmpty()) {
                targetAdTag = loadMarkup(ReflectionId.UNCACHEABLE, ad);
                if (targetAdTag == null) return;
            }
            Object landingPageObj = targetAdTag.extract(ad, extractionDetails.getMd());
            if (landingPageObj != null) {
                String landingPageString = landingPageObj.toString();
                if (landingPageString.isEmpty()) return;
                // The pattern comes from the extraction details and only the first match is kept;
                // a match of "link=abc&" ends up as "abc" after the trimming below.
                Pattern pattern = Pattern.compile(extractionDetails.getReg());
                Matcher matcher = pattern.matcher(landingPageString);
                if (matcher.find()) {
                    String landingPage = matcher.group();
                    this.landingPage = landingPage;
                    // drop the trailing delimiter and the "link=" prefix
                    this.landingPage = landingPage.substring(0, landingPage.length() - 1).replace("link=", "");
                }
            }
        } catch (Exception ignored) {
        }
    }

    @NonNull
    public AdContentType getCreativeType() {
        // Any non-empty videoLink makes the creative VIDEO; otherwise the type is UNKNOWN.
        return TextUtils.isEmpty(videoLink) ? AdContentType.UNKNOWN : AdContentType.VIDEO;
    }

    @NonNull
    public String getCreativeId() {
        if (TextUtils.isEmpty(creativeId)) {
            return "";
        } else {
            return creativeId;
        }
    }
    public String getMarkup() {
        return markup;
    }
    public String getRawMarkup() {
        return markup;
    }
    public void clearData() {
        markupType = DataType.MRAID;
        landingPage = null;
        json = null;
        markup = null;
        creativeId = null;
        impressionId = null;
        videoLink = null;
        description = null;
        appName = null;
    }

    @Override
    public Object getData() {
        // In VAST or MRAID mode the markup string is returned, which is null when adm held a URL.
        return markupType == DataType.JSON ? json : markup;
    }

    public final void buildJson() {
        try {
            this.json = new JSONObject();
            json.put("landingPage", this.landingPage);
            json.put("video_link", this.videoLink);
            json.put("creativeId", this.creativeId);
            json.put("impressionId", this.impressionId);
            json.put("description", this.description);
            json.put("appName", this.appName);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public String getImpressionId() {
        return impressionId;
    }

    public boolean isJson() {
        return markupType == DataType.JSON;
    }

    public boolean isVast(){
        return markupType == DataType.VAST;
    }

    public boolean usesVast() {
        return isVast();
    }

    /** The Chartboost location the ad was loaded for. */
    public String location;

    @Override
    public void setAdReference(@NonNull WeakReference<Object> adViewRef) {
        parseAd(adViewRef);
    }

    // The names the Chartboost handlers read the ad by.
    public void attachAd(@NonNull WeakReference<Object> adViewRef) {
        parseAd(adViewRef);
    }

    public void bindToActivity(@NonNull WeakReference<Object> adViewRef) {
        parseAd(adViewRef);
    }

    @Override
    public void load() {
        onReset();
    }

    @Override
    public void release() {
        clearData();
    }

    @NonNull
    @Override
    public AdContentType getContentType() {
        return getCreativeType();
    }

    @NonNull
    public AdContentType getAdContentType() {
        return getCreativeType();
    }

    /** The id Chartboost gave this impression of the ad. */
    public String getNetworkId() {
        return impressionId;
    }

    public String getDefaultLocation() {
        return location;
    }

    /** Nothing to prepare when the ad shows: its data is read when it loads. */
    public void show() {
    }

    @NonNull
    @Override
    public String getAdapterName() {
        return "Chartboost";
    }
}
