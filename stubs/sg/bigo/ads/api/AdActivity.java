// Stand-in for the Bigo Ads SDK's ad activity (an ad service, not rebuilt): the screen a fullscreen Bigo ad shows in.
package sg.bigo.ads.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

public class AdActivity extends Activity {
    private static InterstitialAd showing;
    private InterstitialAd ad;

    static void open(Context context, InterstitialAd ad) {
        showing = ad;
        context.startActivity(new Intent(context, AdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = showing;
        showing = null;
        if (ad == null) {
            finish();
            return;
        }
        if (ad.getWebView().getParent() instanceof ViewGroup) {
            ((ViewGroup) ad.getWebView().getParent()).removeView(ad.getWebView());
        }
        setContentView(ad.getWebView());
    }

    /** The user closes the ad after watching it to its end; an ad closed any other way was not watched. */
    @Override
    public void onBackPressed() {
        if (ad != null) {
            ad.onWatched();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ad != null) {
            InterstitialAd closed = ad;
            ad = null;
            closed.onClosed();
        }
    }
}
