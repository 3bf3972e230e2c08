package p.haeg.adnetwork

/** The per-network configs: for each ad SDK, where its ads keep their creatives, and its stats settings. */
class SdkExtras : BaseJsonConfig(ConfigServiceParams(ConfigRequest("extras.json"), "ge_sdk_w", "ge_sdk_w_exist", "ge_sdk_w_ts"))
