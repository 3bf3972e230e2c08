// Stand-in for the Google Mobile Ads class ResponseInfo (the ad service is not rebuilt).
package com.google.android.gms.ads;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class ResponseInfo {
    public static final String ADMOB_ADAPTER = "com.google.ads.mediation.admob.AdMobAdapter";

    private final String mediationAdapterClassName;
    private final String responseId;
    private final List<AdapterResponseInfo> adapterResponses;

    public ResponseInfo(String mediationAdapterClassName, String responseId,
            List<AdapterResponseInfo> adapterResponses) {
        this.mediationAdapterClassName = mediationAdapterClassName;
        this.responseId = responseId;
        this.adapterResponses = adapterResponses;
    }

    /** The ResponseInfo of an ad served for the given ad unit. */
    public static ResponseInfo served(String adUnitId) {
        return served(adUnitId, ADMOB_ADAPTER);
    }

    /** The ResponseInfo of an ad served for the given ad unit through the named adapter. */
    public static ResponseInfo served(String adUnitId, String adapterClassName) {
        AdapterResponseInfo adapter = new AdapterResponseInfo(adapterClassName, null, adUnitId);
        return new ResponseInfo(adapterClassName, UUID.randomUUID().toString(),
                Collections.singletonList(adapter));
    }

    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }

    public String getResponseId() {
        return responseId;
    }

    public List<AdapterResponseInfo> getAdapterResponses() {
        return adapterResponses;
    }
}
