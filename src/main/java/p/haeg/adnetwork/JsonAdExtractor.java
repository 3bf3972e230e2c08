package p.haeg.adnetwork;

/** Reads an ad's data out of the JSON its network keeps. */
public interface JsonAdExtractor {
}
