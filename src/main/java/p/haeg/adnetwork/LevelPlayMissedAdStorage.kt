/*
 * Reads and writes one missed-ad record per ad format in levelplay_table. Rows are matched on the
 * ad_format column against the format id as a string, and one shared converter turns rows into
 * LevelPlayMissedAd and back.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.storage.AHStorage
import com.appharbr.sdk.storage.db.entities.DataConvertorLevelPlayMissedAd

internal object LevelPlayMissedAdStorage {

    private val dataConvertor = DataConvertorLevelPlayMissedAd()

    fun getMissedAd(adFormat: AdFormat): LevelPlayMissedAd? {
        // Any exception from building or running the query yields null, so a storage error looks
        // to callers like a missing record.
        return try {
            val query = StorageQuery(
                "levelplay_table",
                arrayOf(
                    "ad_format"
                ),
                arrayOf(
                    adFormat.id.toString()
                ),
                StorageQuery.Operator.EQUAL,
                null,
                null,
                1
            )
            AHStorage.getInstance().read(query, dataConvertor)
        } catch (e: Exception) {
            null
        }
    }

    fun saveMissedAd(levelPlayMissedAdData: LevelPlayMissedAd) {
        val query = StorageQuery(
            "levelplay_table",
            arrayOf(
                "ad_format"
            ),
            arrayOf(
                levelPlayMissedAdData.adFormatId.toString()
            ),
            dataConvertor.toContentValues(levelPlayMissedAdData)
        )
        // Unlike getMissedAd, exceptions from the write reach the caller.
        AHStorage.getInstance().write(query)
    }

}
