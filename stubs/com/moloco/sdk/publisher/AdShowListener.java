// Stand-in for the Moloco SDK's show listener (an ad service, not rebuilt).
package com.moloco.sdk.publisher;

public interface AdShowListener {
    void onAdShowSuccess();

    void onUserRewarded();

    void onAdHidden();
}
