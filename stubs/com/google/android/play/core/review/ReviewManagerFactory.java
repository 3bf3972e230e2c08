// Stand-in for Play in-app review (an app-store service, not rebuilt): the store hands out a review ticket,
// or the error set in requestError; each launched flow is counted, and the flow completes at once.
package com.google.android.play.core.review;

import android.content.Context;

import com.google.android.gms.tasks.Task;

public final class ReviewManagerFactory {
    public static Exception requestError;
    public static int launchedFlows;

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return requestError != null ? new Task<>(null, requestError) : new Task<>(new ReviewInfo(), null);
            }

            @Override
            public Task<Void> launchReviewFlow(android.app.Activity activity, ReviewInfo reviewInfo) {
                launchedFlows++;
                return new Task<>(null, null);
            }
        };
    }
}
