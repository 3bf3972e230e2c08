// Stand-in for LevelPlay's mediation of one ad unit (the ad network's SDK is not rebuilt): each load runs an
// auction among the unit's network instances, which finish loading after their own delays; the first one loaded
// makes the unit ready, and a show puts the loaded ad of the highest revenue on screen in ControllerActivity.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.sdk.controller.ControllerActivity;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class AdUnitManager {
    private static final ScheduledExecutorService LOADER = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "levelplay-loader");
        thread.setDaemon(true);
        return thread;
    });

    private final String adUnit;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** The server data of the ad the unit has ready or on screen. */
    private volatile AdData adData;
    private final List<NetworkInstance> instances = new CopyOnWriteArrayList<>();
    private int auctions;
    private boolean readyTold;

    AdUnitManager(String adUnit) {
        this.adUnit = adUnit;
    }

    void setInstances(NetworkInstance... list) {
        instances.clear();
        instances.addAll(Arrays.asList(list));
    }

    synchronized void load() {
        String auctionId = adUnit + "-auction-" + (++auctions);
        readyTold = false;
        if (instances.isEmpty()) {
            main.post(() -> onLoadFailed(new IronSourceError(509, "No ads to show")));
            return;
        }
        for (NetworkInstance instance : instances) {
            instance.bid(auctionId, adUnit);
            LOADER.schedule(() -> loaded(instance, auctionId), instance.loadDelayMs, TimeUnit.MILLISECONDS);
        }
    }

    private synchronized void loaded(NetworkInstance instance, String auctionId) {
        if (!instance.load(auctionId) || readyTold) return;
        readyTold = true;
        adData = instance.adData;
        AdInfo adInfo = instance.adInfo();
        main.post(() -> onReady(adInfo));
    }

    synchronized void show(Activity from) {
        NetworkInstance best = null;
        for (NetworkInstance instance : instances) {
            if (instance.state == InstanceState.LOADED && (best == null || instance.revenue > best.revenue)) {
                best = instance;
            }
        }
        if (best == null || from == null) {
            onShowFailed(new IronSourceError(509, "No ads to show"), null);
            return;
        }
        best.state = InstanceState.SHOW;
        adData = best.adData;
        ControllerActivity.show(best, this);
        from.startActivity(new Intent(from, ControllerActivity.class));
    }

    /** ControllerActivity is on screen with the instance's ad. */
    public void opened(NetworkInstance instance) {
        instance.state = InstanceState.SHOWING;
        onOpened(instance.adInfo());
    }

    public void closed(NetworkInstance instance, boolean watched) {
        instance.state = InstanceState.NOT_LOADED;
        onClosed(instance.adInfo(), watched);
    }

    abstract void onReady(AdInfo adInfo);

    abstract void onLoadFailed(IronSourceError error);

    abstract void onOpened(AdInfo adInfo);

    abstract void onShowFailed(IronSourceError error, AdInfo adInfo);

    abstract void onClosed(AdInfo adInfo, boolean watched);
}
