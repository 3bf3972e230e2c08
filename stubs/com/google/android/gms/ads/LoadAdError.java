// Stand-in for the Google Mobile Ads class LoadAdError (the ad service is not rebuilt).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /** The "No fill." error a load gets when the request has no creative. */
    public static LoadAdError noFill() {
        return new LoadAdError(3, "No fill.", "com.google.android.gms.ads");
    }
}
