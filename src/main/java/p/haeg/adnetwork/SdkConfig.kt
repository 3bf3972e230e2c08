package p.haeg.adnetwork

/** The SDK's own config: its version, settings and the support tables the registry reads. */
class SdkConfig : BaseJsonConfig(ConfigServiceParams(ConfigRequest("sdk.json"), "ge_sdk_c", "ge_sdk_c_exist", "ge_sdk_c_ts"))
