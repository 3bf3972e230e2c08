// Stand-in for the DT Exchange (Fyber) ad server's response (the ad service is not rebuilt): the "tns:Response" it
// sends for a spot, holding the creative (VAST, or HTML of AdType 4), with the response's attributes.
package com.fyber.inneractive.sdk.response;

import java.util.HashMap;
import java.util.Map;

public class AdResponse extends HashMap<String, String> {
    private final Map<String, String> attributes = new HashMap<>();
    private final String page;

    public AdResponse(String spotId, String markup) {
        boolean vast = markup.trim().startsWith("<VAST") || markup.trim().startsWith("<?xml");
        String creativeId = "dt-" + Integer.toHexString(markup.hashCode());
        put("tns:Response", "<tns:Response><tns:AdType Value=\"" + (vast ? 8 : 4) + "\"/><tns:Ad><![CDATA[" + markup
                + "]]></tns:Ad></tns:Response>");
        attributes.put("adType", vast ? "8" : "4");
        attributes.put("crid", creativeId);
        attributes.put("adUnitId", spotId);
        attributes.put("mediaType", vast ? "video/mp4" : "text/html");
        this.page = markup;
    }

    public String getCreativeId() {
        return attributes.get("crid");
    }

    /** What the ad's screen shows. */
    public String getPage() {
        return page;
    }
}
