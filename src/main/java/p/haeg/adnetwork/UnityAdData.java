/*
 * Extracts the creative id, markup and content type of Unity ads. For IRONSOURCE,
 * loadFromReference ignores the reference it is given and takes an SDK object from
 * ListenerRegistry. It finds that object's AdData by reflection and first parses the server data
 * as URL-encoded bid JSON. If that leaves markupSource at MRAID, it tries the base64 media JSON,
 * and on failure scans every AdData in the SDK object. getMarkup separately loads a tag through
 * AdTagLoader using the Unity interstitial config, and caches the result in markup. Parse results
 * stay cached until clearData, which resets only the creative id, the bid JSON and cachedMarkup.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONObject;

public class UnityAdData implements AdAdapter<Object> {

    public final AdSdk adSdk;
    @Nullable
    public String markup = null;
    @Nullable
    public String cachedMarkup = null;
    @Nullable
    public String creativeId;

    @Nullable
    public JSONObject bidJson = null;

    @NonNull
    public AdContentType adType = AdContentType.MRAID;
    @NonNull
    public DataType markupSource = DataType.MRAID;
    /**
     * Loaded from AdSdkRegistry in the constructor and again in refreshAdapter; getMarkup reads
     * the key, ml, md and reg values from its data config.
     */
    public UnityInterstitialConfig unityInterstitialAdapter;

    public UnityAdData(AdSdk adSdk) {
        this.adSdk = adSdk;
        this.initAdapter();
    }

    public final String decodeUrl(String url) {
        try {
            // A null url gives null, and so does any decoding failure, instead of an exception.
            return url == null ? null : URLDecoder.decode(url, "UTF-8");
        } catch (Exception e){
            return null;
        }
    }

    public void refreshAdapter() {
        this.initAdapter();
    }

    public final void parseBidData(AdData adData) {
        try{
            String defaultAdMarkupBase64 = "adMarkup";
            String serverData = adData.getServerData();
            JSONObject jsonObject = new JSONObject(serverData);
            // A missing key yields null, which decodeUrl passes through, so building the
            // JSONObject throws and the catch below logs it with markupSource unchanged.
            String adm = jsonObject.optString(defaultAdMarkupBase64, null);
            adm = decodeUrl(adm);
            this.bidJson = new JSONObject(adm);
            // Only the first bid is used; both the creative id and the video check come from it.
            JSONObject firstBid = this.bidJson.optJSONObject("seatbid").optJSONArray("bid").getJSONObject(0);
            this.creativeId = firstBid.optString("creativeId");
            // Set only after the bid parsed, and parseAdDataObject relies on this to skip the
            // base64 path.
            this.markupSource = DataType.JSON;

            detectVideoType(firstBid);
        }catch (Exception e){
            Logger.logException(e);
        }
    }

    public final void parseAdDataObject(@Nullable Object adDataObject) {
        if (!ClassChecker.isClassAvailable("com.ironsource.mediationsdk.adunit.adapter.utility.AdData")) {
            return;
        }

        try {
            // When no AdData is found in the object, nothing is parsed.
            AdData adData = (AdData) ReflectionHelper.findFieldByType(AdData.class, adDataObject, 3);
            if (adData == null) {
                return;
            }

            parseBidData(adData);

            // MRAID still in place means the bid parse threw before switching the source to JSON.
            if (this.markupSource == DataType.MRAID) {
                parseMarkupFromData(adData);
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void loadFromReference(@NonNull WeakReference<Object> ref) {
        // Only IRONSOURCE does anything here, and the passed reference is not read.
        if(this.adSdk == AdSdk.IRONSOURCE ){
            // Skips re-parsing while a creative id is held; clearData resets it, so the next call
            // parses again.
            if(!TextUtils.isEmpty(this.creativeId))
                return;

            Object activeAdUnit = ListenerRegistry.getInstance().getSdkInstance();
            parseAdDataObject(activeAdUnit);
        }
    }

    public final void detectVideoType(JSONObject firstBid){
        try {
            String videoUrl = firstBid.optJSONObject("ext").optJSONObject("videoData").optJSONObject("videoSource").optString("videoformat_mp4");
            // The ad counts as video when an mp4 url is present. A missing ext, videoData or
            // videoSource throws, which is logged, and adType stays as it was.
            boolean isVideo = !TextUtils.isEmpty(videoUrl);
            if(isVideo){
                this.adType = AdContentType.VIDEO;
            }
        }catch (Exception e){
            Logger.logException(e);
        }
    }

    public String getMarkup(Object ad) {
        // Returns the cached markup whether it came from an earlier getMarkup call or from a parse
        // path.
        if (!TextUtils.isEmpty(markup)) return markup;

        AdTagResult str = AdTagLoader.loadTag(ReflectionId.UNITY_INTERSTITIAL_TAG, ad, unityInterstitialAdapter.getDataConfig().getKey(), false, unityInterstitialAdapter.getDataConfig().getMl(), unityInterstitialAdapter.getDataConfig().getActualMd(adSdk, AdFormat.INTERSTITIAL));
        if (str == null)
            return null;
        // Removes the first match of the config's regex from the tag value, which must be a
        // String.
        this.markup = ((String) str.getValue()).replaceFirst(unityInterstitialAdapter.getDataConfig().getReg(), "");

        return this.markup;
    }

    public final void parseMarkupFromData(AdData ad) {
        String data;
        try {
            // Here the same server data is read as base64, whereas parseBidData read it as plain
            // JSON.
            byte[] dataBytes = Base64.decode(ad.getServerData(), Base64.DEFAULT);
            data = new String(dataBytes, StandardCharsets.UTF_8);

            if(TextUtils.isEmpty(data))
                return;

            JSONObject o = new JSONObject(data);
            JSONObject media = o.optJSONObject("media");
            if (media != null) {
                Iterator<String> ada = media.keys();
                // Uses only the first key of the media object.
                media = media.getJSONObject(ada.next());
                this.creativeId = media.optString("creativeId");
                data = media.optString("content");
                o = new JSONObject(data);
                this.markup = o.optString("markup");
            }
        } catch (Exception e) {
            Logger.logException(e);
            // Any failure here, such as bad base64 or bad JSON, falls back to scanning every
            // AdData held by the SDK object.
            this.loadFromServerData();
        }
    }

    public final void loadFromServerData() {
        try {
            Object activeAdUnit = ListenerRegistry.getInstance().getSdkInstance();
            if(activeAdUnit == null) {
                return;
            }
            AdData[] adDatas = ReflectionHelper.findAll(AdData.class, activeAdUnit, 3).toArray(new AdData[0]);
            for (AdData ad : adDatas) {
                String sd = ad.getServerData();
                // Entries with empty data are skipped and per-entry failures are ignored, so one
                // bad entry does not stop the loop. A later entry that parses overwrites the
                // creativeId and markup of an earlier one.
                if(TextUtils.isEmpty(sd))
                    continue;
                String data;
                try{
                    byte[] dataBytes = Base64.decode(sd, Base64.DEFAULT);
                    data = new String(dataBytes, StandardCharsets.UTF_8);
                    JSONObject o = new JSONObject(data);
                    this.parseMediaJson(o);
                }catch (Exception ignored){

                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public final void parseMediaJson(JSONObject o) {
        try {
            // Looks up the media entry under a fixed key, unlike parseMarkupFromData, which takes
            // the first key, and URL-decodes the markup as well.
            String fieldId = "iLtqfqGuavA7Um94er496X";
            JSONObject media = o.optJSONObject("media");

            JSONObject mediaField = media.optJSONObject(fieldId);
            this.creativeId = mediaField.optString("creativeId");
            String content = mediaField.optString("content");
            content = new JSONObject(content).optString("markup");
            this.markup = decodeUrl(content);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @NonNull
    public AdContentType getAdType() {
        return this.adType;
    }

    @Nullable
    public String getCreativeId() {
        return this.creativeId;
    }

    public boolean isJsonSource(){
        return this.markupSource == DataType.JSON;
    }


    /**
     * Clears the cached creative data
     */
    public void clearData() {
        // markup, adType and markupSource are not reset, so getMarkup keeps returning the markup
        // cached before.
        cachedMarkup = null;
        creativeId = null;
        bidJson = null;
    }

    public final void initAdapter(){
        this.unityInterstitialAdapter = (UnityInterstitialConfig) AdSdkRegistry.getInstance().getAdConfig(AdSdk.UNITY, AdFormat.INTERSTITIAL);
    }

    @Nullable
    @Override
    public Object getData() {
        // IRONSOURCE gets the parsed bid JSON; every other SDK gets cachedMarkup.
        if(this.adSdk == AdSdk.IRONSOURCE)
            return this.bidJson;
        else
            return cachedMarkup;
    }

    /** loadFromReference, clearData, getCreativeId and getMarkup, under the names the adapter and its holders call them. */
    @Override
    public void setAdReference(@NonNull WeakReference<Object> ref) {
        loadFromReference(ref);
    }

    @Override
    public void release() {
        clearData();
    }

    public void updateReference(@NonNull WeakReference<Object> ref) {
        loadFromReference(ref);
    }

    public void reset() {
        clearData();
    }

    @Nullable
    public String getValue() {
        return getCreativeId();
    }

    @Nullable
    public String resolveValue(@Nullable Object ad) {
        return getMarkup(ad);
    }
}
