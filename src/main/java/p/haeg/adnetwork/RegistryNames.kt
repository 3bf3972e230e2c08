package p.haeg.adnetwork

/** The names many callers give the registry of the networks' configs. */
typealias AdConfigRepository = AdSdkRegistry
typealias ConfigRepository = AdSdkRegistry

/** The name many callers give the reflective lookups. */
typealias ObjectCasts = ReflectionHelper
