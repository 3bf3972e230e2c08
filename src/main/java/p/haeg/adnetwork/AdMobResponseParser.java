/*
 * Copies mediation details from Google Mobile Ads results into an AdContainer.
 * applyResponseCredentials copies the credentials of the adapter whose class name matches the
 * mediation adapter that served. applyBiddingWinner reads JSON text from the loaded ad through
 * FieldReader and stores the winning bidder's buyer network id as the response id. Both methods
 * leave the container unchanged when nothing matches.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.ResponseInfo;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdMobResponseParser {
    public static void applyResponseCredentials(@Nullable ResponseInfo responseInfo, @NonNull AdContainer adContainer) {
        if (responseInfo != null && responseInfo.getAdapterResponses() != null) {
            String preSetValue = responseInfo.getMediationAdapterClassName();
            for (AdapterResponseInfo adapterResponseInfo : responseInfo.getAdapterResponses()) {
                // The first adapter whose class name equals the serving one wins. A null serving
                // name matches nothing, so no credentials are set.
                if (adapterResponseInfo.getAdapterClassName().equals(preSetValue)) {
                    adContainer.setExtraData(adapterResponseInfo.getCredentials());
                    return;
                }
            }
        }
    }

    public static void applyBiddingWinner(@NonNull Object nativeLoadedAd, @NonNull AdContainer targetAdContainer, @NonNull String sdkAdapterName) {
        if (nativeLoadedAd != null) {
            // The name is matched without regard to case, so "com.x.AdMobAdapter" qualifies and
            // other adapters are skipped.
            if (sdkAdapterName.toLowerCase(Locale.US).contains("admobadapter")) {
                try {
                    FieldValue<String> result = FieldReader.read(nativeLoadedAd, Fields.EXTERNAL_LABEL, 5);

                    if (result != null && result.getValue() != null) {
                        JSONObject extraHints = new JSONObject(result.getValue());
                        if (!extraHints.has(AdMobResponseParser.Fields.BIDDING_DATA)) return;

                        JSONArray biddingData = extraHints.getJSONArray(AdMobResponseParser.Fields.BIDDING_DATA);
                        for (int i = 0; i < biddingData.length(); i++) {
                            JSONObject biddingObj = biddingData.getJSONObject(i);
                            // Takes the first entry labelled "won" in any case. For example,
                            // [{"external_label":"lost"},{"external_label":"WON","buyer_network_id":"42"}]
                            // sets "42". A missing buyer id gives "".
                            if (biddingObj.optString(Fields.EXTERNAL_LABEL, "").equalsIgnoreCase(Fields.EXTERNAL_LABEL_WON)) {
                                targetAdContainer.setResponseId(biddingObj.optString(Fields.BUYER_NETWORK_ID));
                                break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class Fields {
        protected static final String BIDDING_DATA = "bidding_data";
        protected static final String EXTERNAL_LABEL = "external_label";
        protected static final String EXTERNAL_LABEL_WON = "won";
        protected static final String BUYER_NETWORK_ID = "buyer_network_id";
    }
}
