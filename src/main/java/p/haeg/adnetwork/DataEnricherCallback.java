package p.haeg.adnetwork;

/** Receives the result of a data enricher. */
public interface DataEnricherCallback {
}
