/*
 * Immutable pairing of a JsonAdExtractor with an AdLoadCallback2, both fixed at construction and
 * exposed only through getters.
 */
package p.haeg.adnetwork;

public class AdLoader {

    public final JsonAdExtractor adRequest;
    public final AdLoadCallback2 adConfig;

    public AdLoader(JsonAdExtractor adRequest, AdLoadCallback2 adConfig) {
        this.adRequest = adRequest;
        this.adConfig = adConfig;
    }

    public JsonAdExtractor getAdRequest() {
        return adRequest;
    }

    public AdLoadCallback2 getAdConfig() {
        return adConfig;
    }
}
