package p.haeg.adnetwork

/** The activities IronSource shows its fullscreen ads in. */
class IronSourceActivityNames {
    companion object {
        @JvmStatic
        fun getClassNames(): List<String> = listOf("com.ironsource.sdk.controller.ControllerActivity")
    }
}
