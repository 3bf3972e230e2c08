package p.haeg.adnetwork

/** Thrown when an ad is handed over with a mediator or format that cannot be watched. */
class MediationException(message: String) : Exception(message)
