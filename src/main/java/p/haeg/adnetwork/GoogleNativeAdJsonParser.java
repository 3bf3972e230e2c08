/*
 * Turns Google Mobile Ads native ads into JSON. convertToJson picks a mapper by type: a standard
 * NativeAd gets fixed keys, a custom format ad gets keys built from its asset names, and any other
 * object gives null. extractJsonData reads JSON that is already stored on an adapter.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleNativeAdJsonParser implements JsonAdExtractor {

    public final JSONObject nativeAdToJson(@NonNull NativeAd nativeAd) throws JSONException {
        JSONObject json = new JSONObject();

        // With Android's org.json, putting null removes the key, so a missing asset is simply
        // absent from the result.
        json.put("icon", nativeAd.getIcon() != null ? nativeAd.getIcon().getUri() : null);
        json.put("advertiser", nativeAd.getAdvertiser());
        json.put("body", nativeAd.getBody());
        json.put("callToActionText", nativeAd.getCallToAction());
        json.put("headline", nativeAd.getHeadline());
        json.put("price", nativeAd.getPrice());
        json.put("starRating", nativeAd.getStarRating());
        json.put("store", nativeAd.getStore());

        // Images are keyed by position: two images produce the keys "0" and "1".
        List<NativeAd.Image> orderedImages = nativeAd.getImages();
        if (orderedImages != null) {
            for (int i = 0; i < orderedImages.size(); i++) {
                json.put(String.valueOf(i), orderedImages.get(i).getUri());
            }
        }
        return json;
    }

    public final JSONObject customFormatAdToJson(NativeCustomFormatAd nativeCustomFormatAd) throws JSONException {
        JSONObject json = new JSONObject();

        List<String> assetNames = nativeCustomFormatAd.getAvailableAssetNames();
        for (int i = 0; i < assetNames.size(); i++) {
            // Each asset yields name_text, plus name_image only when it has an image; an asset
            // named title gives title_text and title_image.
            json.put(assetNames.get(i) + "_text", nativeCustomFormatAd.getText(assetNames.get(i)));
            NativeAd.Image image = nativeCustomFormatAd.getImage(assetNames.get(i));
            if (image != null) {
                json.put(assetNames.get(i) + "_image", image.getUri());
            }
        }

        return json;
    }


    @Nullable
    @Override
    public JSONObject toJson(@NonNull Object nativeAd) throws JSONException {
        if (nativeAd instanceof NativeAd) {
            return nativeAdToJson((NativeAd) nativeAd);
        } else if (nativeAd instanceof NativeCustomFormatAd) {
            return customFormatAdToJson((NativeCustomFormatAd) nativeAd);
        } else {
            return null;
        }
    }

    @Nullable
    @Override
    public JSONObject extractJson(@NonNull Object adView, AdAdapter databaseHandler) {
        // adView is ignored, and non-JSON adapter data gives null.
        return databaseHandler.getData() instanceof JSONObject ? (JSONObject) databaseHandler.getData() : null;
    }

}
