// Stand-in for the myTarget ad SDK's served ad (an ad service, not rebuilt): what the ad server answered for one
// slot, an HTML creative or a native one (texts, link, images, video), as the ad keeps it.
package com.my.target.core;

import com.my.target.common.models.ImageData;
import com.my.target.common.models.VideoData;

import java.util.ArrayList;

public class AdBanner {
    final String id;
    final String type;
    final String source;
    final String trackingLink;
    final String title;
    final String description;
    final ImageData icon;
    final ImageData image;
    final ArrayList<ImageData> portraitImages = new ArrayList<>();
    final ArrayList<ImageData> landscapeImages = new ArrayList<>();
    final VideoBanner videoBanner;

    private AdBanner(String id, String type, String source, String trackingLink, String title, String description,
            ImageData icon, ImageData image, VideoBanner videoBanner) {
        this.id = id;
        this.type = type;
        this.source = source;
        this.trackingLink = trackingLink;
        this.title = title;
        this.description = description;
        this.icon = icon;
        this.image = image;
        this.videoBanner = videoBanner;
    }

    /** A creative the ad renders as HTML. */
    public static AdBanner html(String id, String markup) {
        return new AdBanner(id, "html", markup, null, null, null, null, null, null);
    }

    /** A native creative: texts, click link and an image, or a video when videoUrl is given. */
    public static AdBanner statics(String id, String title, String description, String trackingLink, String imageUrl,
            String videoUrl) {
        return new AdBanner(id, "statics", null, trackingLink, title, description, null,
                imageUrl == null ? null : new ImageData(imageUrl), videoUrl == null ? null : new VideoBanner(new VideoData(videoUrl)));
    }

    /** The markup the ad shows: its HTML, or a page made of its native assets. */
    public String getMarkup() {
        if (source != null) {
            return source;
        }
        return "<html><body><a href=\"" + trackingLink + "\">" + title + "</a><p>" + description + "</p></body></html>";
    }

    /** The video part of a native creative. */
    static final class VideoBanner {
        final VideoData videoData;

        VideoBanner(VideoData videoData) {
            this.videoData = videoData;
        }
    }
}
