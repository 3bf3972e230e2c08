// Replacement for the app's small HTTP client package, handing on to OkHttp: a body's media type.
package http;

import okhttp3.MediaType;

public final class ContentType {
    final MediaType mediaType;

    private ContentType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public static ContentType parse(String value) {
        return new ContentType(MediaType.get(value));
    }
}
