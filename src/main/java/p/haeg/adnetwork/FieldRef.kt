package p.haeg.adnetwork

/** A value found in a field, and the object whose field holds it. */
class FieldRef<T>(val value: T?, val target: Any?)
