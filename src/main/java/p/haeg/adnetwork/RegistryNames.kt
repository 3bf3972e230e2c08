package p.haeg.adnetwork

/** The names many callers give the registry of the networks' configs. */
typealias AdConfigRepository = AdSdkRegistry
typealias ConfigRepository = AdSdkRegistry

/** The name some callers give the ids of the reflective lookups. */
typealias ModuleSource = ReflectionId
typealias AdDataKey = ReflectionId

/** The name many callers give the reflective lookups. */
typealias ObjectCasts = ReflectionHelper
