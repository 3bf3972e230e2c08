/*
 * Groups a required JSON reflection id with two optional ids, which the single-argument
 * constructor leaves null.
 */
package p.haeg.adnetwork

data class AdmobGamNativeAdReflectionIds(
    val jsonReflectionId: ReflectionId,
    val objectReflectionId: ReflectionId?,
    val customObjectReflectionId: ReflectionId?
) {
    constructor(jsonReflectionId: ReflectionId) : this(jsonReflectionId, null, null)
}
