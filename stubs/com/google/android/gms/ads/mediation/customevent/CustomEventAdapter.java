// Stand-in for the Google Mobile Ads interface CustomEventAdapter (the ad service is not rebuilt); a type only.
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEventAdapter {
}
