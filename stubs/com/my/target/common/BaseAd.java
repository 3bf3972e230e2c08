// Stand-in for the myTarget ad SDK's base of its ads (an ad service, not rebuilt): a slot's ad, loaded on the main
// looper with the creative the game (or a test) handed in, which the ad's engine keeps, and shown in MyTargetActivity.
package com.my.target.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.my.target.core.AdBanner;

public abstract class BaseAd {
    protected final int slotId;
    protected final Context context;
    private AdBanner pending;
    protected final Engine engine = new Engine();

    /** What the ad loaded: the served creative. */
    protected static final class Engine {
        public AdBanner banner;
    }

    protected BaseAd(int slotId, Context context) {
        this.slotId = slotId;
        this.context = context;
    }

    public int getSlotId() {
        return slotId;
    }

    /** Stand-in only: the creative the next load is served; null: no ad. */
    public void setCreative(AdBanner creative) {
        this.pending = creative;
    }

    /** The ad server answers at once; the listener hears of it on the main looper. */
    public void load() {
        final AdBanner served = pending;
        engine.banner = served;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (served == null) {
                onNoAd("No ad");
            } else {
                onLoad();
            }
        });
    }

    protected abstract void onLoad();

    protected abstract void onNoAd(String reason);

    /** Shows the loaded creative in myTarget's screen; the ad hears when it showed and when it closed. */
    protected void showInScreen() {
        if (engine.banner == null) {
            return;
        }
        MyTargetActivity.show(context, new MyTargetActivity.FullscreenAd() {
            @Override
            public String getMarkup() {
                return engine.banner.getMarkup();
            }

            @Override
            public void onDisplayed() {
                onDisplay();
            }

            @Override
            public void onClosed(boolean watched) {
                onDismiss(watched);
            }
        });
    }

    protected void onDisplay() {
    }

    protected void onDismiss(boolean watched) {
    }

    public void destroy() {
        engine.banner = null;
    }
}
