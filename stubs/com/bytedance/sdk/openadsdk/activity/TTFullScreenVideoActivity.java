// Stand-in for the Pangle SDK's activity of fullscreen (interstitial) ads (an ad service, not rebuilt).
package com.bytedance.sdk.openadsdk.activity;

public class TTFullScreenVideoActivity extends TTBaseActivity {
}
