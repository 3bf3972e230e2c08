// Stand-in for the state of a network instance in LevelPlay's mediation (the ad network's SDK is not rebuilt).
package com.ironsource.mediationsdk;

public enum InstanceState {
    NOT_LOADED,
    INIT_IN_PROGRESS,
    LOADING,
    LOADED,
    SHOW,
    SHOWING
}
