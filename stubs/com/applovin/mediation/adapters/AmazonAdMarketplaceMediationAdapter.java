// Stand-in for AppLovin MAX's adapter for Amazon APS (the ad service is not rebuilt): it serves a MAX ad that the
// app's Amazon bid won.
package com.applovin.mediation.adapters;

public class AmazonAdMarketplaceMediationAdapter {
}
