package p.haeg.adnetwork

/** A value read from a field. */
class FieldValue<T>(val value: T?)
