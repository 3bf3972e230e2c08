package p.haeg.adnetwork

/** The name several handlers give the base of the readers of an ad's data. */
typealias AdMetaDataExtractor<T> = AdBaseAdapter<T>
