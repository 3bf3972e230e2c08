// Stand-in for the MRAID activity that the BidMachine SDK shows fullscreen ads in (an ad service, not rebuilt).
package com.explorestack.iab.mraid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

public class MraidActivity extends Activity {
    private static WebView showingView;
    private static Runnable showingOnClose;
    private Runnable onClose;

    /** The stand-in's own: opens the activity with the creative's view; onClose runs when it closes. */
    public static void open(Activity activity, WebView view, Runnable onClose) {
        showingView = view;
        showingOnClose = onClose;
        activity.startActivity(new Intent(activity, MraidActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView view = showingView;
        onClose = showingOnClose;
        showingView = null;
        showingOnClose = null;
        if (view == null) {
            finish();
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        setContentView(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (onClose != null) {
            Runnable closed = onClose;
            onClose = null;
            closed.run();
        }
    }
}
