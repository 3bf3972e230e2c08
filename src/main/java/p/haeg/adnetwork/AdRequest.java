/*
 * Gathers the identifiers, creative markup, bid data and SDK configuration of one ad impression
 * and turns them into JSON bodies for timeout, autoplay, body, meta and report events. Each
 * constructor fixes an impression UUID, and all but the false case of AdRequest(boolean) call
 * loadConfig, which pulls keys, versions, user agent and site from AppSettings and
 * SdkConfigHolder; setters then fill the ad-specific fields. buildBaseJson is the shared core and
 * nests buildMetaJson under "meta", while the to...Json and report methods add event fields on
 * top. The catching variants log a JSONException and return the object as far as it got, or an
 * empty one if buildBaseJson itself threw.
 */
package p.haeg.adnetwork;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.unity.mediation.AHUnityMediators;

import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdRequest {


    public boolean isEbda;
    public boolean isAfc;
    /**
     * apiKey, bidVersion, accountType, cdn, userAgent, siteId, pluginVersion, genCid,
     * configVersion and unityVersion are overwritten by every loadConfig call, so values assigned
     * to them directly are lost on reinit; the other fields come from setters or the copy
     * constructor.
     */
    public String adUnitId, tagContent, htmlContent, videoUrl,bidderDomain,bidCreativeId,blockListVersion,bidVersion,accountType,cdn,apiKey,userAgent,siteId,pluginVersion,genCid,overrideId,biddingId,destination,lineItemId,configVersion, unityVersion, location;
    public JSONObject content;
    public JSONArray urls;
    public String loadTag;
    public Integer width, height,rdType;
    public String queryId;
    public AdFormat adFormat;
    public AdFormat parentAdFormat;
    public ErrorType adType;
    public AdDataSource adFormatConfig;
    public AdSdk adSdk;
    public AdSdk mediatorSdk;
    public String responseType;
    public String data;
    /**
     * Sent only as "is_ebda" in the base object, apart from isEbda, which goes out as "isEBDA" in
     * both the base and the meta object.
     */
    public boolean ebdaFlag;

    /**
     * Read from the block-list config as "bdTs" by loadConfig and written back under the same key
     * by buildBaseJson.
     */
    public Long bidTimestamp;

    /**
     * Sent as "imp"; random for each new request, except the two-argument copy constructor, which
     * takes the caller's value so both requests share one impression.
     */
    public final UUID impressionId;

    /**
     * Added to the meta object as "ygIds" only when non-null.
     */
    public JSONArray yieldGroupIds;

    public AdRequest(@Nullable String adUnitId, @Nullable AdSdk adSdk) {
        impressionId = UUID.randomUUID();
        this.adUnitId = adUnitId;
        this.adSdk = adSdk;
        loadConfig();
    }

    /**
     * A copy that counts as a different impression, because it gets a fresh random UUID.
     */
    public AdRequest(@NonNull AdRequest other) {
        this(other,UUID.randomUUID());
    }

    /**
     * Copies only the identity, size, format, SDK and creative fields listed here; mediation data,
     * adType, data, videoUrl, destination, lineItemId, the EBDA flags and yieldGroupIds start
     * empty, and the config fields are reloaded rather than copied.
     */
    public AdRequest(@NonNull AdRequest other, UUID impressionId) {
        this.impressionId = impressionId;
        this.overrideId = other.overrideId;
        this.adUnitId = other.adUnitId;
        this.queryId = other.getQueryId();
        this.width = other.width;
        this.height = other.height;
        this.adFormat = other.adFormat;
        this.parentAdFormat = other.parentAdFormat;
        this.adFormatConfig = other.adFormatConfig;
        this.mediatorSdk = other.mediatorSdk;
        this.adSdk = other.adSdk;
        this.biddingId = other.biddingId;
        this.tagContent = other.tagContent;
        this.loadTag = other.loadTag;
        this.htmlContent = other.htmlContent;
        this.content = other.content;
        this.urls = other.urls;
        this.location = other.location;
        loadConfig();
    }

    /**
     * With false no config is loaded, so apiKey, versions, user agent and site stay null and are
     * left out of every JSON built from this request.
     */
    public AdRequest(boolean loadConfig) {
        impressionId = UUID.randomUUID();
        if (loadConfig) {
            loadConfig();
        }
    }

    @NonNull
    public JSONObject toTimeoutJson(long timeout) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = buildBaseJson();
            putCommonFields(jsonObject);
            if (parentAdFormat != null) {
                switch (parentAdFormat) {
                    case REWARDED:
                        jsonObject.put("eventType", EventType.REWARDED_TIME_LIMIT.getValue());
                        break;
                    case INTERSTITIAL:
                        jsonObject.put("eventType", EventType.INTERSTITIAL_TIME_LIMIT.getValue());
                        break;
                }
            }
            jsonObject.put("definedTimeout", timeout);
            // For Unity the html and tag keys put by putCommonFields are removed again, so a Unity
            // timeout body carries no markup.
            if(adSdk!=null && adSdk==AdSdk.UNITY){
                jsonObject.remove("html");
                jsonObject.remove("tag");
            }
        } catch (JSONException e) {
            Logger.log(e);
        }
        return jsonObject;
    }

    @NonNull
    public JSONObject toJsonSafe(boolean isHtmlNeeded, boolean isSampleData, boolean isBannerRequest) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = buildBodyJson(isHtmlNeeded, isSampleData, isBannerRequest);
            // Records whether html was requested, whether or not buildBodyJson actually added it.
            jsonObject.put("b", isHtmlNeeded);
        } catch (JSONException e) {
            Logger.log(e);
        }
        return jsonObject;
    }

    /**
     * Banners send load tag, tag and urls; any other format sends only the content object, with a
     * "ge_vast_content" entry lifted to its own "vast_content" key in place of the whole object.
     */
    public final JSONObject buildBodyJson(boolean isHtmlNeeded, boolean isSampleData, boolean isBanner) throws JSONException {
        JSONObject jsonObject = buildBaseJson();
        if (isBanner) {
            jsonObject.put("ltag", loadTag);
            // With no tag text, the html is sent as the tag instead.
            if (TextUtils.isEmpty(tagContent)) {
                jsonObject.put("tag", htmlContent);
            } else {
                jsonObject.put("tag", tagContent);
            }
            // html goes out only when both strings are non-null and their total is under 409,600
            // chars: a 300,000-char tag plus 120,000-char html gives 420,000 and the html is left
            // out, though the tag is still sent.
            if (isHtmlNeeded && htmlContent != null && tagContent != null && htmlContent.length() + tagContent.length() < 400 * 1024) {
                jsonObject.put("html", htmlContent);
            }
            jsonObject.put("urls", urls);
        } else {
            if (content != null && content.has("ge_vast_content")) {
                jsonObject.put("vast_content", content.get("ge_vast_content"));
            } else {
                jsonObject.put("content", content);
            }
        }
        // Sample data is marked "sample" and skips the bidder domain, creative id, block-list
        // version, rdType and response type set by setMediationInfo.
        if (isSampleData) {
            jsonObject.put("r", "sample");
        } else {
            jsonObject.put("bdmn", bidderDomain);
            jsonObject.put("bcid", bidCreativeId);
            jsonObject.put("blVer", blockListVersion);
            jsonObject.put("rdType", rdType);
            jsonObject.put("r", responseType);
        }
        jsonObject.put("is", isSampleData);
        return jsonObject;
    }

    @NonNull
    public JSONObject toMetaJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (mediatorSdk != null) {
                jsonObject.put("mt", mediatorSdk.getId());
                jsonObject.put("mv", sdkVersion(mediatorSdk));
            }
            if (adSdk != null) {
                jsonObject.put("man",adSdk.getId());
                jsonObject.put("manv", sdkVersion(adSdk));
            }
            if (adFormat != null) {
                jsonObject.put("adf",adFormat.getId());
            }
            if (parentAdFormat != null) {
                jsonObject.put("padf", parentAdFormat.getId());
            }
            if (adFormatConfig != null) {
                jsonObject.put("adfc", adFormatConfig.getId());
            }
            if (adType != null) {
                // The enum constant's name, lowercased with Locale.US so the result does not
                // depend on the device locale.
                jsonObject.put("type", adType.name().toLowerCase(Locale.US));
            }
            jsonObject.put("ua",userAgent);
            jsonObject.put("ts",System.currentTimeMillis());
            jsonObject.put("c_ver", "2.21.1");
            jsonObject.put("u_ver", unityVersion);
            jsonObject.put("key", apiKey);
            jsonObject.put("s_ver", "2.21.1");
            jsonObject.put("w_type", "android-sdk");
            JSONObject meta = buildMetaJson();
            jsonObject.put("meta", meta);
        } catch (JSONException e) {
            Logger.log(e);
        }
        return jsonObject;
    }

    @NonNull
    public JSONObject toBaseJsonSafe() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = buildBaseJson();
        } catch (JSONException e) {
            Logger.log(e);
        }
        return jsonObject;
    }

    @NonNull
    public JSONObject toAutoplayJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = buildBaseJson();
            putCommonFields(jsonObject);
            jsonObject.put("eventType", EventType.AUTOPLAY_SOUND.getValue());
            if (!TextUtils.isEmpty(videoUrl)) {
                jsonObject.put("videoUrl", videoUrl);
            }
        } catch (JSONException e) {
            Logger.log(e);
        }
        return jsonObject;
    }

    /**
     * Writes the creative fields into the given object, replacing any same-named keys; org.json's
     * put with a null value removes the key, so null fields are absent rather than null.
     */
    public final void putCommonFields(@NonNull JSONObject jsonObject) throws JSONException {
        jsonObject.put("ltag", loadTag);
        jsonObject.put("tag", tagContent);
        jsonObject.put("html", htmlContent);
        jsonObject.put("urls", urls);
        if (content != null && content.has("ge_vast_content")) {
            jsonObject.put("vast_content", content.get("ge_vast_content"));
        } else {
            jsonObject.put("content", content);
        }
    }

    /**
     * Reads isc and pimp from the shared singletons at call time, so two calls can differ if those
     * change. Every null field is omitted, since put with null removes the key. The SDK and format
     * ids are duplicated inside "meta" by buildMetaJson.
     */
    public final JSONObject buildBaseJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("key", apiKey);
        jsonObject.put("imp",impressionId);
        jsonObject.put("w_type", "android-sdk");
        jsonObject.put("b_ver", bidVersion);
        jsonObject.put("s_ver", "2.21.1");
        jsonObject.put("u_ver", unityVersion);
        jsonObject.put("at", accountType);
        jsonObject.put("site", siteId);
        jsonObject.put("loc", location);
        jsonObject.put("cdn", cdn);
        jsonObject.put("isc", SdkConfigHolder.INSTANCE.getBlockListConfig().getIsc());
        jsonObject.put("pimp", AppSettings.INSTANCE.getPimp());
        jsonObject.put("meta",buildMetaJson());
        jsonObject.put("ts",System.currentTimeMillis());
        jsonObject.put("qid",queryId);
        jsonObject.put("c_ver", "2.21.1");
        jsonObject.put("cid",getCid());
        jsonObject.put("li",lineItemId);
        jsonObject.put("isEBDA",isEbda);
        jsonObject.put("is_ebda",ebdaFlag);
        jsonObject.put("bdTs",bidTimestamp);

        //top level
        if (mediatorSdk != null) {
            jsonObject.put("mt", mediatorSdk.getId());
            jsonObject.put("mv", sdkVersion(mediatorSdk));
        }

        //top level
        if (adSdk != null) {
            jsonObject.put("man", adSdk.getId());
            jsonObject.put("manv", sdkVersion(adSdk));
        }

        if (adFormat != null) {
            jsonObject.put("adf",adFormat.getId());
        }

        if (parentAdFormat != null) {
            jsonObject.put("padf", parentAdFormat.getId());
        }

        if (adFormatConfig != null) {
            jsonObject.put("adfc", adFormatConfig.getId());
        }

        return jsonObject;
    }

    /**
     * Holds unit, size, creative id, SDK names and publisher settings; "cr" carries the same value
     * as the base object's "cid".
     */
    public final JSONObject buildMetaJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("adup", adUnitId);

        //meta
        jsonObject.put("w", width);

        //meta
        jsonObject.put("h", height);

        jsonObject.put("ua",userAgent);
        jsonObject.put("isEBDA",isEbda);
        jsonObject.put("isAfc",isAfc);

        jsonObject.put("cr",getCid());

        jsonObject.put("dest", destination);

        if(yieldGroupIds != null){
            jsonObject.put("ygIds", yieldGroupIds);
        }

        if (mediatorSdk != null) {
            jsonObject.put("mt", mediatorSdk.getId());
            jsonObject.put("mv", sdkVersion(mediatorSdk));
        }

        if (adSdk != null) {
            jsonObject.put("man", adSdk.getId());
            jsonObject.put("manv", sdkVersion(adSdk));
            // The SDK name uppercased with Locale.US, sent beside its display name.
            jsonObject.put("adv", adSdk.getName().toUpperCase(Locale.US));
            jsonObject.put("target_sdk", adSdk.getDisplayName());
        }

        if (adFormat != null) {
            jsonObject.put("adf",adFormat.getId());
        }

        if (parentAdFormat != null) {
            jsonObject.put("padf", parentAdFormat.getId());
        }

        if (adFormatConfig != null) {
            jsonObject.put("adfc", adFormatConfig.getId());
        }

        jsonObject.put("i", AppSettings.INSTANCE.getPimp());
        jsonObject.put("l",siteId);
        jsonObject.put("p_ver", pluginVersion);
        jsonObject.put("data", data);
        // Skipped when the quality manager has no configuration yet. An empty monitored-networks
        // array is sent as "[ALL]", otherwise as its Arrays.toString form, such as "[A, B]" for
        // two entries.
        if(AdQualitySdkManager.INSTANCE.getConfiguration()!= null) {
            jsonObject.put("monitoredAdNetworks", AdQualitySdkManager.INSTANCE.getConfiguration().getMonitoredAdNetworks().length == 0 ? "[ALL]" : Arrays.toString(AdQualitySdkManager.INSTANCE.getConfiguration().getMonitoredAdNetworks()));
            jsonObject.put("monitoredSpecificAdNetworks",AdQualitySdkManager.INSTANCE.getConfiguration().getMonitoredSpecificAdNetworks());
            jsonObject.put("debugMode", AdQualitySdkManager.INSTANCE.getConfiguration().isDebugMode());
        }
        jsonObject.put("config_ver", configVersion);
        jsonObject.put("biddingId",biddingId);
        return jsonObject;
    }

    /**
     * Returns "" for null, else the adapter version the registry reports for that SDK.
     */
    public final String sdkVersion(@NonNull AdSdk sdk) {
        if(sdk == null){
            return "";
        }
        return AdSdkRegistry.getInstance().getAdapterVersion(sdk);
    }

    public void setBiddingId(@Nullable String biddingId) {
        this.biddingId = biddingId;
    }

    public void setOverrideId(@Nullable String overrideId) {
        this.overrideId = overrideId;
    }

    /**
     * Falls back to a single space, not an empty string, when no override id is set.
     */
    @NonNull
    public String getOverrideIdOrBlank() {
        return overrideId == null ? " " : overrideId;
    }

    public void setAdUnitId(@Nullable String adUnit) {
        adUnitId = adUnit;
    }

    public void setTag(@Nullable String tag) {
        tagContent = tag;
    }

    public void setLoadTag(@Nullable String loadTag) {
        this.loadTag = loadTag;
    }

    public String getLoadTag() {
        return loadTag;
    }

    public void setUrls(@NonNull Set<String> urls) {
        this.urls = new JSONArray();
        for (String url : urls) {
            try {
                if (Uri.parse(url).getHost() != null) {
                    this.urls.put(url);
                }
            }catch (Exception e){
                Logger.log(e);
            }
        }
    }

    public void setContent(JSONObject content) {
        this.content = content;
    }

    public void setHtml(@Nullable String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public void setLocation(@Nullable String location) {
        this.location = location;
    }

    @Nullable
    public String getLocation() {
        return location;
    }

    /**
     * Strings over 409,600 chars are cut by passing ClassChecker.substring the range 0 to length
     * minus 51,200; a 500,000-char string gives the range 0 to 448,800. Null or shorter strings
     * are kept as they are.
     */
    public void setData(@Nullable String data) {
        final int maxLength = 400 * 1024;
        final int leftLength = 50 * 1024;
        this.data = (data != null && data.length() > maxLength)
                ? ClassChecker.substring(data, 0, data.length() - leftLength)
                : data;
    }

    public void setQueryId(@Nullable String queryId) {
        this.queryId = queryId;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setAdFormat(@NonNull AdFormat adFormat) {
        this.adFormat = adFormat;
    }

    public void setParentAdFormat(@NonNull AdFormat parentAdFormat) {
        this.parentAdFormat = parentAdFormat;
    }

    public void setAdType(@NonNull ErrorType adType) {
        this.adType = adType;
    }

    public void setAdFormatConfig(@Nullable AdDataSource adFormatConfig) {
        this.adFormatConfig = adFormatConfig;
    }

    public void setAdSdk(@Nullable AdSdk sdk) {
        this.adSdk = sdk;
    }

    public void setMediatorSdk(@Nullable AdSdk sdk) {
        this.mediatorSdk = sdk;
    }

    /**
     * Null leaves the earlier mediation values in place; these fields reach JSON only through the
     * non-sample branch of buildBodyJson.
     */
    public void setMediationInfo(@Nullable MediationInfo sampleDataHandler) {
        if(sampleDataHandler == null)return;
        bidderDomain = sampleDataHandler.getBidderDomain();
        bidCreativeId = sampleDataHandler.creativeId;
        blockListVersion = sampleDataHandler.blockListVersion;
        rdType = sampleDataHandler.rdType;
        responseType = sampleDataHandler.responseType;
    }

    /**
     * Null leaves width and height as they were.
     */
    public void setSize(@Nullable AdSize size) {
        if(size == null)return;
        width = size.getWidth();
        height = size.getHeight();
    }

    /**
     * A non-empty override id wins; without an adSdk the id is empty; otherwise it is "AH" plus
     * ClassChecker.hash of the SDK's string form, ad unit (or "" when null), genCid and siteId
     * joined together. A null genCid or siteId enters the string as "null", so the id changes once
     * config loads.
     */
    @NonNull
    public String getCid() {
        if (!TextUtils.isEmpty(overrideId)) {
            return overrideId;
        }
        if(adSdk == null){
            return "";
        }
        return "AH" + ClassChecker.hash(adSdk+(adUnitId != null ? adUnitId : "")+genCid+siteId);
    }

    /** A session report: the base fields and when the session began. */
    @NonNull
    public JSONObject getReportBody(long timestamp) {
        JSONObject jsonObject = toBaseJsonSafe();
        try {
            jsonObject.put("session_ts", timestamp);
        } catch (JSONException e) {
            Logger.log(e);
        }
        return jsonObject;
    }

    /** A debug report: the base fields with the meta data, which carries the publisher's configuration. */
    @NonNull
    public JSONObject getConfigBody() {
        return toBaseJsonSafe();
    }

    /**
     * Re-reads the configuration, overwriting the config fields listed above with the current
     * settings.
     */
    public void reinit() {
        loadConfig();
    }

    /**
     * Called by the constructors; everything here comes from the settings singletons at call time,
     * so the request reflects the config as it was when built or last reinitialised.
     */
    public final void loadConfig() {
        AppSettings appSettingsManager = AppSettings.INSTANCE;
        apiKey = appSettingsManager.getAppKey();
        SdkConfigHolder sdkConfigHolder = SdkConfigHolder.INSTANCE;
        bidVersion = sdkConfigHolder.getBlockListHolder().optStringValue("b_ver");
        bidTimestamp = sdkConfigHolder.getBlockListHolder().optLongValue("bdTs");
        accountType =  sdkConfigHolder.getBlockListHolder().optStringValue("accountType");
        cdn = sdkConfigHolder.getBlockListHolder().optStringValue("cdn");
        userAgent = appSettingsManager.getUserAgent();
        siteId = appSettingsManager.getSiteId();
        pluginVersion = appSettingsManager.getPluginVersion();
        genCid = sdkConfigHolder.getSdkConfigHolder().optStringValue("gen_cid");
        configVersion = sdkConfigHolder.getSdkConfigHolder().optStringValue("config_js");
        // AHUnityMediators is touched only when its class is present, because calling a missing
        // class would fail at link time; otherwise unityVersion is null and "u_ver" is omitted.
        unityVersion = ClassChecker.isClassAvailable("com.appharbr.unity.mediation.AHUnityMediators") ? AHUnityMediators.getUnityVersion() : null;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    @Nullable
    public String getQueryId() {
        return queryId;
    }

    public String getTag() {
        return tagContent;
    }

    @Nullable
    public String getHtml() {
        return htmlContent;
    }

    public JSONObject getContent() {
        return content;
    }

    public AdFormat getAdFormat() {
        return adFormat;
    }

    public AdFormat getParentAdFormat() {
        return parentAdFormat;
    }

    public AdSdk getAdSdk() {
        return adSdk;
    }

    public AdSdk getMediatorSdk() {
        return mediatorSdk;
    }

    public UUID getImpressionId() {
        return impressionId;
    }

    @Nullable
    public String getAdUnitIdValue() {
        return adUnitId;
    }

    @Nullable
    public AdDataSource getAdFormatConfig() {
        return adFormatConfig;
    }
}
