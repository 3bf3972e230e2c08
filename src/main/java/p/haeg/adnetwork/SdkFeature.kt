package p.haeg.adnetwork

/** Features of the SDK that the service turns on or off, by their key in its "features". */
enum class SdkFeature(val key: String) {
    AUDIO_TRACK_PLAYER("audio_track_player"),
}
