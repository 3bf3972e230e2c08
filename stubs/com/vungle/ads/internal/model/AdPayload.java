// Stand-in for the Vungle SDK class AdPayload (the ad service is not rebuilt): what the service sent for one ad,
// built from a creative's markup and, for a video ad, its video's URL. The markup goes in the MRAID arguments
// Base64-encoded, as ADM_HTML; a video's URL in the template's replacements, with the creative's first link as the
// call to action.
package com.vungle.ads.internal.model;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdPayload {
    private static final Pattern LINK = Pattern.compile("href=\"([^\"]+)\"");

    private final String creativeId;
    private final String markup;
    private final AdUnit adUnit;

    public AdPayload(String placementId, String markup, String videoUrl) {
        // In this stub the creative id is derived from the markup's String.hashCode, as "vungle-"
        // plus that hash in hex, so equal markup always yields equal ids. The real SDK instead
        // reads the creative id from the ad data the service sends.
        this.creativeId = "vungle-" + Integer.toHexString(markup.hashCode());
        this.markup = markup;
        Map<String, String> normal = new HashMap<>();
        if (videoUrl != null) {
            normal.put("ORIGINAL_VIDEO_URL", videoUrl);
            Matcher link = LINK.matcher(markup);
            if (link.find()) {
                normal.put("CTA_BUTTON_URL", link.group(1));
            }
        }
        this.adUnit = new AdUnit(placementId + "-unit", null,
                Collections.singletonMap("impression", Collections.singletonList("https://events.vungle.example/imp/" + creativeId)),
                new TemplateSettings(normal, Collections.emptyMap()));
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getMarkup() {
        return markup;
    }

    public Map<String, String> getMRAIDArgsInMap() {
        Map<String, String> args = new HashMap<>();
        args.put("ADM_HTML", Base64.encodeToString(markup.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        return args;
    }

    public AdUnit adUnit() {
        return adUnit;
    }

    public static class AdUnit {
        private final String id;
        private final String deeplinkUrl;
        private final Map<String, List<String>> tpat;
        private final TemplateSettings templateSettings;

        AdUnit(String id, String deeplinkUrl, Map<String, List<String>> tpat, TemplateSettings templateSettings) {
            this.id = id;
            this.deeplinkUrl = deeplinkUrl;
            this.tpat = tpat;
            this.templateSettings = templateSettings;
        }

        public String getId() {
            return id;
        }

        public String getDeeplinkUrl() {
            return deeplinkUrl;
        }

        public Map<String, List<String>> getTpat() {
            return tpat;
        }

        public TemplateSettings getTemplateSettings() {
            return templateSettings;
        }
    }

    public static class TemplateSettings {
        private final Map<String, String> normalReplacements;
        private final Map<String, CacheableReplacement> cacheableReplacements;

        TemplateSettings(Map<String, String> normalReplacements, Map<String, CacheableReplacement> cacheableReplacements) {
            this.normalReplacements = normalReplacements;
            this.cacheableReplacements = cacheableReplacements;
        }

        public Map<String, String> getNormalReplacements() {
            return normalReplacements;
        }

        public Map<String, CacheableReplacement> getCacheableReplacements() {
            return cacheableReplacements;
        }
    }

    public static class CacheableReplacement {
        private final String url;

        public CacheableReplacement(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
