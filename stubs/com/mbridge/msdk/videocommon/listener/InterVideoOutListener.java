// Stand-in for the Mintegral SDK's listener that its ad screen reports a closed video ad to (an ad service, not rebuilt).
package com.mbridge.msdk.videocommon.listener;

import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

public interface InterVideoOutListener {
    void onAdClose(MBridgeIds ids, RewardInfo rewardInfo);
}
