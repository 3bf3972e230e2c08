package p.haeg.adnetwork

/** The ids of reflective lookups, as the data extractors name them. */
typealias AdDataKey = ReflectionId
