// Stand-in for the Yandex Mobile Ads SDK's load error (an ad service, not rebuilt).
package com.yandex.mobile.ads.common;

public class AdRequestError {
    public static final int CODE_NO_FILL = 4;

    private final int code;
    private final String description;

    public AdRequestError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return code + " " + description;
    }
}
