package p.haeg.adnetwork;

/** Receives the result of a data enricher. */
public interface DataEnricherCallback {
    /** The request, its markup replaced by what the enricher made of it. */
    void onEnriched(AdRequest request);
}
