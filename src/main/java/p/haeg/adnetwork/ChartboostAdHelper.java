/*
 * Finds by reflection the Chartboost fullscreen Ad reachable from an invoker, returning null when
 * the Ad class is not available at runtime. A null md is passed as 0.
 */
package p.haeg.adnetwork;

import com.chartboost.sdk.ads.Ad;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChartboostAdHelper {
    @NotNull
    public static final ChartboostAdHelper INSTANCE = new ChartboostAdHelper();

    @Nullable
    public final Object createFullscreenAd(@Nullable Object invoker, @Nullable Integer md) {
        if (ClassChecker.isAvailable("com.chartboost.sdk.ads.Ad")) {
            return ReflectionHelper.findInstance(ReflectionId.CHARTBOOST_FULL_SCREEN_AD, Ad.class, invoker, md != null ? md : 0);
        } else {
            return null;
        }
    }
}
