/*
 * Parses one keyed section of a JSON config into mediation details with Gson. The constructor
 * selects the section and parses it at once, so details is set once construction finishes.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.mediations.RefConfigMediationDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class MediationConfigParser {

    public final Gson gson = new GsonBuilder().create();

    public JSONObject json = new JSONObject();

    public RefConfigMediationDetails details;

    @NonNull
    public Integer getMd() {
        return details.getMd();
    }

    public MediationConfigParser(@Nullable JSONObject configSources, @NonNull String key) {
        if (configSources != null && configSources.has(key)) {
            // optJSONObject returns null when the key holds a non-object value such as a string.
            // In that case parseDetails falls back to empty details.
            this.json = configSources.optJSONObject(key);
        }
        parseDetails();
    }

    public void parseDetails() {
        if (json == null) {
            this.details = new RefConfigMediationDetails();
        } else {
            this.details = gson.fromJson(json.toString(), RefConfigMediationDetails.class);
        }
    }

}
