// Stand-in for the DT Exchange (Fyber) class ImpressionData (the ad service is not rebuilt).
package com.fyber.inneractive.sdk.external;

public class ImpressionData {
    private final String creativeId;

    public ImpressionData(String creativeId) {
        this.creativeId = creativeId;
    }

    public String getCreativeId() {
        return creativeId;
    }
}
