// Stand-in for the Pangle SDK's express video view (an ad service, not rebuilt): it holds whether the video plays
// quietly.
package com.bytedance.sdk.openadsdk.core.nativeexpress;

import android.content.Context;
import android.widget.FrameLayout;

public class ExpressVideoView extends FrameLayout {
    private boolean quiet;

    public ExpressVideoView(Context context) {
        super(context);
    }

    public void setIsQuiet(boolean quiet) {
        this.quiet = quiet;
    }

    /** The stand-in's own: whether the video plays without sound. */
    public boolean isQuiet() {
        return quiet;
    }
}
