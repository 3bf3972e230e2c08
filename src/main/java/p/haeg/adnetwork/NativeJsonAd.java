/*
 * Reads the "native" section of a mediation config JSON object.
 */
package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class NativeJsonAd extends MediationConfigParser {
    public NativeJsonAd(@Nullable JSONObject object) {
        super(object, "native");
    }
}
