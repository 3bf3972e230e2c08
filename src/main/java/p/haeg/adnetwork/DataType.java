package p.haeg.adnetwork;

/** The kind of creative an ad carries: JSON, MRAID or VAST, or UNKNOWN until known. */
public enum DataType {
    UNKNOWN,
    JSON,
    MRAID,
    VAST
}
