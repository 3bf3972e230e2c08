// Stand-in for the VAST activity that the BidMachine SDK shows rewarded videos in (an ad service, not rebuilt): back
// after watching counts as watched, and closing tells the ad whether it was.
package com.explorestack.iab.vast.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.function.Consumer;

public class VastActivity extends Activity {
    private static WebView showingView;
    private static Consumer<Boolean> showingOnClose;
    private Consumer<Boolean> onClose;
    private boolean watched;

    /** The stand-in's own: opens the activity with the creative's view; onClose hears whether it was watched. */
    public static void open(Activity activity, WebView view, Consumer<Boolean> onClose) {
        showingView = view;
        showingOnClose = onClose;
        activity.startActivity(new Intent(activity, VastActivity.class));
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
    public void onBackPressed() {
        watched = true;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (onClose != null) {
            Consumer<Boolean> closed = onClose;
            onClose = null;
            closed.accept(watched);
        }
    }
}
