// Stand-in for the myTarget ad SDK's video asset (an ad service, not rebuilt).
package com.my.target.common.models;

public class VideoData {
    private final String url;

    public VideoData(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
