/*
 * Ad creative kinds, each with a fixed int code where UNKNOWN is -1; all() builds a new array on
 * each call.
 */
package p.haeg.adnetwork;

public enum AdContentType {
    UNKNOWN(-1),
    NORMAL(1),
    VIDEO(2),
    MRAID(3);

    public final int code;

    AdContentType(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }

    public static final AdContentType[] all() {
        return new AdContentType[] {UNKNOWN, NORMAL, VIDEO, MRAID};
    }
}
