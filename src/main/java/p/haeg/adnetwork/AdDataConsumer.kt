package p.haeg.adnetwork

/** Takes the data a network hands over when its ad's callback closes (e.g. its own placement id). */
interface AdDataConsumer {
    fun onClosureData(data: Any?)
}
