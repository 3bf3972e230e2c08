package p.haeg.adnetwork

/** What a report about a playing ad adds: the video it played. */
data class EnrichmentParams(var videoUrl: String?)
