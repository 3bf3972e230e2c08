package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/** Config of one BidMachine ad format: the section named by the lower-case format. */
public class BidMachineAdObject extends AdWebViewConfigHolder {

    public BidMachineAdObject(@Nullable JSONObject config, @NonNull String adFormat) {
        super(config, adFormat);
    }
}
