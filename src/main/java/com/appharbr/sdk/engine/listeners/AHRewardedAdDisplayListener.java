package com.appharbr.sdk.engine.listeners;

/** The publisher's listener for rewarded ads that the SDK displays. */
public interface AHRewardedAdDisplayListener {
}
