// Stand-in for the InMobi class InMobiAdRequestStatus (the ad service is not rebuilt).
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    public enum StatusCode { NO_FILL, AD_ACTIVE, AD_NO_LONGER_AVAILABLE }

    private final StatusCode statusCode;

    public InMobiAdRequestStatus(StatusCode statusCode) {
        this.statusCode = statusCode;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return statusCode.name();
    }
}
