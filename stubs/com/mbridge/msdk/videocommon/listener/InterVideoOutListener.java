// Stand-in for the Mintegral SDK's listener of a playing fullscreen ad (an ad service, not rebuilt): the ad's screen
// holds it, and closing the ad goes through it.
package com.mbridge.msdk.videocommon.listener;

import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

public interface InterVideoOutListener {
    void onAdClose(MBridgeIds ids, RewardInfo rewardInfo);
}
