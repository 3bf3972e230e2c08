// Stand-in for Google's User Messaging Platform (a consent service, not rebuilt). The consent service answers
// with updateError when one is set, else with success; the form then closes with formError (null: no error).
package com.google.android.ump;

import android.content.Context;

public final class UserMessagingPlatform {
    public static FormError updateError;
    public static FormError formError;

    public static ConsentInformation getConsentInformation(Context context) {
        return (activity, params, onSuccess, onFailure) -> {
            if (updateError != null) {
                onFailure.onConsentInfoUpdateFailure(updateError);
            } else {
                onSuccess.onConsentInfoUpdateSuccess();
            }
        };
    }

    public static void loadAndShowConsentFormIfRequired(android.app.Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(formError);
    }
}
