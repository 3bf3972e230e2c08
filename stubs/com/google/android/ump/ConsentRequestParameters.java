// Stand-in for Google's User Messaging Platform (a consent service, not rebuilt): the request's parameters.
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
