/*
 * Immutable pairing of a JsonAdExtractor with an AdDataHolder, both fixed at construction and
 * exposed only through getters.
 */
package p.haeg.adnetwork;

public class AdLoader {

    public final JsonAdExtractor adRequest;
    public final AdDataHolder adConfig;

    public AdLoader(JsonAdExtractor adRequest, AdDataHolder adConfig) {
        this.adRequest = adRequest;
        this.adConfig = adConfig;
    }

    public JsonAdExtractor getAdRequest() {
        return adRequest;
    }

    public AdDataHolder getAdConfig() {
        return adConfig;
    }
}
