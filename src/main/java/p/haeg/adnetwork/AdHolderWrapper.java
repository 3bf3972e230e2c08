/*
 * Adapts an existing ad instance to the ad-network contract. The instance serves as the handler,
 * its params serve as the network params, and the view carried in those params is the ad object.
 * It creates no params of its own, and falls back to a factory-made holder when the instance has
 * none.
 */
package p.haeg.adnetwork;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AdHolderWrapper extends AbstractAdNetwork {
    @NotNull
    public final AdHolder adapterConfig;
    @Nullable
    public AdInstance holder;

    public AdHolderWrapper(@Nullable AdInstance holder) {
        this.holder = holder;
        AdInstance handler = getHandler();
        AdHolder config = handler != null ? handler.getParams() : null;
        // Chosen once at construction. A later setHandler does not refresh it, so
        // getAdNetworkParams keeps the first config.
        this.adapterConfig = config == null ? AdHolder.Factory.create() : config;
    }

    @Override
    public void setHandler(@Nullable AdInstance handler) {
        this.holder = handler;
    }

    @Override
    @Nullable
    public AdInstance createHandler() {
        return getHandler();
    }

    @Override
    @Nullable
    public AdLoader createParams() {
        return null;
    }

    @Override
    @Nullable
    public Object createAdObject() {
        AdInstance handler = getHandler();
        if (handler != null) {
            AdHolder config = handler.getParams();
            if (config != null) {
                Object adView = config.getAdView();
                return adView;
            }
        }
        return null;
    }

    @Override
    @Nullable
    public AdInstance getHandler() {
        return holder;
    }

    @Override
    @NotNull
    public AdHolder getAdNetworkParams() {
        return adapterConfig;
    }
}
