// Stand-in for IronSource's NetworkInitializationListener (the ad network's SDK is not rebuilt): what each
// network instance of LevelPlay's mediation is; the SDK only looks these up among LevelPlay's objects.
package com.ironsource.mediationsdk.adunit.adapter.listener;

public interface NetworkInitializationListener {
}
