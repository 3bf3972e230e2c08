package p.haeg.adnetwork

/** A value found in a field, and the object whose field holds it. */
class FieldRef<T>(val value: T?, val target: Any?) {
    /** The found value, as the network resolvers name it. */
    val instance: T?
        get() = value
}
