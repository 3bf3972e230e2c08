// Stand-in for the myTarget ad SDK's fullscreen ad screen (an ad service, not rebuilt): it shows the ad handed to
// show() in a WebView, tells the ad when it shows and when it closes, and whether the user watched it (closed it
// by going back).
package com.my.target.common;

import android.app.Activity;
import android.os.Bundle;

import com.my.target.core.AdWebView;

public class MyTargetActivity extends Activity {
    /** A fullscreen ad as the screen sees it. */
    public interface FullscreenAd {
        String getMarkup();

        void onDisplayed();

        void onClosed(boolean watched);
    }

    static FullscreenAd pending;

    private FullscreenAd ad;
    private boolean displayed;
    private boolean watched;

    /** Opens the screen for the ad. */
    public static void show(android.content.Context context, FullscreenAd ad) {
        pending = ad;
        context.startActivity(new android.content.Intent(context, MyTargetActivity.class)
                .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = pending;
        pending = null;
        if (ad == null) {
            finish();
            return;
        }
        setContentView(new AdWebView(this, ad.getMarkup()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!displayed && ad != null) {
            displayed = true;
            ad.onDisplayed();
        }
    }

    @Override
    public void onBackPressed() {
        watched = true;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ad != null) {
            ad.onClosed(watched);
            ad = null;
        }
    }
}
