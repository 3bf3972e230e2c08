// Stand-in for the Pangle SDK's activity of rewarded ads (an ad service, not rebuilt).
package com.bytedance.sdk.openadsdk.activity;

public class TTRewardVideoActivity extends TTBaseActivity {
}
