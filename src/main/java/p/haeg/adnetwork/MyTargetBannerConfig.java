/*
 * Web-view config holder for banners, passing the JSON data and the label "banner" to
 * AdWebViewConfigHolder and adding nothing else.
 */
package p.haeg.adnetwork;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class MyTargetBannerConfig extends AdWebViewConfigHolder {
    
    public MyTargetBannerConfig(@Nullable JSONObject data) {
        super(data, "banner");
    }
    
}
