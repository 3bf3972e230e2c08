// Stand-in for the BidMachine SDK's creative formats (an ad service, not rebuilt).
package io.bidmachine;

public enum CreativeFormat {
    Banner,
    Video,
    Native
}
