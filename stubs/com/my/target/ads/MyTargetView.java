// Stand-in for the myTarget ad SDK's banner view (an ad service, not rebuilt): it loads its slot's creative on the
// main looper and shows it in a WebView.
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.my.target.core.AdBanner;
import com.my.target.core.AdWebView;

public class MyTargetView extends FrameLayout {
    public interface MyTargetViewListener {
        void onLoad(MyTargetView view);

        void onNoAd(String reason, MyTargetView view);

        void onClick(MyTargetView view);
    }

    private int slotId;
    private MyTargetViewListener listener;
    private AdBanner pending;
    private AdBanner banner;

    public MyTargetView(Context context) {
        super(context);
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    public int getSlotId() {
        return slotId;
    }

    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    /** Stand-in only: the creative the next load is served; null: no ad. */
    public void setCreative(AdBanner creative) {
        this.pending = creative;
    }

    public void load() {
        final AdBanner served = pending;
        // Filled at once when loaded on the main thread, else on the main looper.
        Runnable fill = () -> {
            banner = served;
            removeAllViews();
            if (served == null) {
                if (listener != null) {
                    listener.onNoAd("No ad", this);
                }
                return;
            }
            addView(new AdWebView(getContext(), served.getMarkup()));
            if (listener != null) {
                listener.onLoad(this);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            fill.run();
        } else {
            new Handler(Looper.getMainLooper()).post(fill);
        }
    }

    public void destroy() {
        removeAllViews();
        banner = null;
        listener = null;
    }
}
