// Stand-in for the Prebid Mobile SDK (an ad service, not rebuilt): an ad unit's configuration, with its sizes.
package org.prebid.mobile.configuration;

import java.util.LinkedHashSet;

import org.prebid.mobile.AdSize;

public class AdUnitConfiguration {
    private final LinkedHashSet<AdSize> sizes = new LinkedHashSet<>();

    public void addSize(AdSize size) {
        sizes.add(size);
    }

    public LinkedHashSet<AdSize> getSizes() {
        return sizes;
    }
}
