// Stand-in for the Bigo Ads SDK's media view (an ad service, not rebuilt): the view of a native ad's video, with its
// controller.
package sg.bigo.ads.api;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    private final VideoController videoController = new VideoController();

    public MediaView(Context context) {
        super(context);
    }

    public VideoController getVideoController() {
        return videoController;
    }
}
