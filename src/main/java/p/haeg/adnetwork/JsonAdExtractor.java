package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads an ad's data out of the JSON its network keeps. */
public interface JsonAdExtractor {

    /** The ad's assets (title, body, call to action, image URLs...) as JSON; null for an ad of another kind. */
    @Nullable
    JSONObject toJson(@NonNull Object ad) throws JSONException;

    /** The JSON the adapter's extractor read out of the ad, or null. */
    @Nullable
    JSONObject extractJson(@NonNull Object ad, @Nullable AdAdapter<?> adapter);
}
