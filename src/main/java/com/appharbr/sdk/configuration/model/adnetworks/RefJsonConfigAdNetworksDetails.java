package com.appharbr.sdk.configuration.model.adnetworks;

import java.util.Collections;
import java.util.List;

/** Gson details of a JSON built from an ad by reflection, and of a value key and pattern in it. */
public class RefJsonConfigAdNetworksDetails extends RefBaseConfigAdNetworksDetails {

    private String me = "";
    private List<String> keys;
    private String value = "";
    private String key = "";
    private String reg = "";

    public String getMe() {
        return me != null ? me : "";
    }

    public List<String> getKeys() {
        return keys != null ? keys : Collections.emptyList();
    }

    public String getValue() {
        return value != null ? value : "";
    }

    public String getKey() {
        return key != null ? key : "";
    }

    public String getReg() {
        return reg != null ? reg : "";
    }
}
