// Stand-in for the AppLovin SDK's fullscreen ad screen (the ad service is not rebuilt): it shows the ad handed to
// show() in a WebView and tells the ad's display listener when it shows (in front) and hides.
package com.applovin.adview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.applovin.impl.adview.AppLovinWebView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

public class AppLovinFullscreenActivity extends Activity {
    private static AppLovinAd pendingAd;
    private static AppLovinAdDisplayListener pendingListener;
    private static java.lang.ref.WeakReference<AppLovinFullscreenActivity> shown;

    private AppLovinAd currentAd;
    private AppLovinAdDisplayListener displayListener;
    private boolean watchedToEnd;
    private boolean displayed;

    /** Opens the screen for the ad over the given activity. */
    public static void show(Activity from, AppLovinAd ad, AppLovinAdDisplayListener listener) {
        pendingAd = ad;
        pendingListener = listener;
        from.startActivity(new Intent(from, AppLovinFullscreenActivity.class));
    }

    /** Closes the screen when it shows the ad. */
    public static void hide(AppLovinAd ad) {
        AppLovinFullscreenActivity screen = shown == null ? null : shown.get();
        if (screen != null && screen.currentAd == ad && !screen.isFinishing()) {
            screen.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentAd = pendingAd;
        displayListener = pendingListener;
        pendingAd = null;
        pendingListener = null;
        if (currentAd == null) {
            finish();
            return;
        }
        shown = new java.lang.ref.WeakReference<>(this);
        setContentView(new AppLovinWebView(this, currentAd.getHtml()));
    }

    /** The ad shows once its screen is in front. */
    @Override
    protected void onResume() {
        super.onResume();
        if (!displayed && displayListener != null) {
            displayed = true;
            displayListener.adDisplayed(currentAd);
        }
    }

    /** The user closes the ad after watching it to its end; an ad closed any other way was not watched. */
    @Override
    public void onBackPressed() {
        watchedToEnd = true;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLovinAdDisplayListener listener = displayListener;
        displayListener = null;
        if (listener != null) {
            listener.adHidden(currentAd, watchedToEnd);
        }
    }
}
