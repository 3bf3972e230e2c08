/*
 * Takes the "banner" object from a network's config and turns each of its three sub-objects into a
 * details object with Gson, all in the constructor through parseAll. A missing sub-object gives a
 * new default instance, so after construction none of the three getters returns null. The fields
 * are public and not final, and each parse method is public, so a part can be rebuilt from json
 * later.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * Banner section parsed into its "data", "wv" and "fview" parts.
 */
public class FacebookBannerConfig {

    /**
     * Default settings, shared by the three parses.
     */
    public final Gson gson = new GsonBuilder().create();

    public RefGenericConfigAdNetworksDetails webViewConfig;
    public RefGenericConfigAdNetworksDetails fviewConfig;
    public RefJsonConfigAdNetworksDetails dataConfig;

    /**
     * Starts empty, so each parse method can read from it even when no banner section is given.
     */
    public JSONObject json = new JSONObject();

    public FacebookBannerConfig(JSONObject aferoConfigWeb){
        // Without a "banner" object, json stays empty and all three getters return default objects
        // rather than null.
        if (aferoConfigWeb != null && aferoConfigWeb.optJSONObject("banner") != null){
            // Reads the same object that the check above found.
            this.json = aferoConfigWeb.optJSONObject("banner");
        }
        parseAll();
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getFviewConfig() {
        return fviewConfig;
    }

    @NonNull
    public RefJsonConfigAdNetworksDetails getDataConfig() {
        return dataConfig;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getWebViewConfig() {
        return webViewConfig;
    }

    /**
     * The sub-object goes back to text and Gson reads that text into the details class; if "data"
     * is absent or not an object, the default instance is used.
     */
    public final void parseData(){
        JSONObject dataJson = json.optJSONObject("data");
        if (dataJson == null) {
            dataConfig = new RefJsonConfigAdNetworksDetails();
        } else {
            dataConfig = gson.fromJson(dataJson.toString(), RefJsonConfigAdNetworksDetails.class);

        }
    }

    public final void parseFview(){
        JSONObject fview = json.optJSONObject("fview");
        if (fview == null){
            fviewConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            fviewConfig = gson.fromJson(fview.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    /**
     * Each step reads only json and writes its own field, so their order does not change the
     * result.
     */
    public final void parseAll(){
        parseData();
        parseWebView();
        parseFview();
    }

    public final void parseWebView(){
        // The WebView part is stored under the key "wv".
        JSONObject webView = json.optJSONObject("wv");
        if (webView == null){
            webViewConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            webViewConfig = gson.fromJson(webView.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }


}
