// Stand-in for the myTarget ad SDK's image asset (an ad service, not rebuilt).
package com.my.target.common.models;

public class ImageData {
    private final String url;

    public ImageData(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
