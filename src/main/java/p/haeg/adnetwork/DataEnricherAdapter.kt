/*
 * Implements DataEnricherContract by passing each enrich call, unchanged, to one private
 * DataEnricher.
 */
package p.haeg.adnetwork

class DataEnricherAdapter : DataEnricherContract {

    private val enricher = DataEnricher()

    override fun enrich(params: AdRequest, dataEnricherCallback: DataEnricherCallback) {
        enricher.enrich(params, dataEnricherCallback)
    }
}
