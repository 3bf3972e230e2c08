package p.haeg.adnetwork

/** Ad SDK versions from which the SDK handles an ad another way. */
enum class SdkVersions(val value: String) {
    /** AppLovin plays its rewarded MRAID ads' sound through an AudioTrack from this version on. */
    REWARDED_AUDIO_TRACK("12.0.0"),
}
