/*
 * Pairs a markup type with a lazily evaluated value supplier.
 */
package p.haeg.adnetwork

data class DataEnricherParams(
    val type: MarkupType,
    val function: () -> Any?
)
