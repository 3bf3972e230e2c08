/*
 * Keeps abnormal ads in their own SQLite database, reached through one lazily built instance.
 * insert stores each raw impression in abnormal_table and adds it to a per-creative count in
 * agg_abnormal_table. fetchAbNormalAdsToSend reads those counts in id order, up to 20 at a time,
 * and markAsSent deletes the ones given to it by guuid. query runs the given SQL for AHStorage.
 * The time of returning to the app goes to AHStorage's preferences, not to this database.
 */
package p.haeg.adnetwork

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.engine.features.abnormalads.AbNormalAd
import com.appharbr.sdk.engine.features.abnormalads.AggAbNormalAd
import com.appharbr.sdk.storage.AHStorage
import com.appharbr.sdk.storage.db.entities.DataConvertorAbNormal
import java.util.UUID

/**
 * The abnormal impressions (abnormal_table), the same ads added up per creative and waiting to be sent, in the SDK's
 * database, and the time the user last came back to the app.
 */
class AbNormalDataHandler private constructor(context: Context) :
    SQLiteOpenHelper(context, "ah_abnormal.db", null, 1) {
    /**
     * Reads and writes agg_abnormal_table rows; the raw rows use DataConvertorAbNormal instead.
     */
    private val mapper = AbNormalAdMapper()

    /**
     * Runs only when the database is first created; since the version stays 1 and onUpgrade does
     * nothing, changed columns reach fresh installs only.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $TABLE (id INTEGER PRIMARY KEY AUTOINCREMENT, guuid TEXT, cid TEXT, uid TEXT, adt INTEGER, " +
                "adf INTEGER, adfc INTEGER, ads INTEGER, prev_seen INTEGER, last_seen INTEGER)"
        )
        db.execSQL(
            "CREATE TABLE abnormal_table (id INTEGER PRIMARY KEY AUTOINCREMENT, iuuid TEXT, ad_format INTEGER, " +
                "ad_format_class INTEGER, ad_network INTEGER, ad_network_ver TEXT, blocked_triggers TEXT, display_time INTEGER, " +
                "block_time INTEGER, creative_id TEXT, unit_id TEXT, pimp_id TEXT)"
        )
    }

    /** Keeps the impression, and counts it for its creative among the ads to send. */
    @Synchronized
    fun insert(ad: AbNormalAd) {
        writableDatabase.insert("abnormal_table", null, DataConvertorAbNormal().toContentValues(ad))
        // An aggregate is keyed by creative, unit, network and format together, so the same
        // creative in another unit is counted separately.
        val keys = arrayOf(ad.creative_id, ad.unit_id, ad.ad_network.toString(), ad.ad_format.toString())
        val where = "cid = ? AND uid = ? AND adt = ? AND adf = ?"
        // Only the first matching row is used. With none, a new aggregate starts with a random
        // guuid and lastSeen set to this block time. @Synchronized on the shared instance stops
        // two inserts for one key from both missing the row.
        val agg = readableDatabase.query(TABLE, null, where, keys, null, null, null).use { if (it.moveToFirst()) mapper.fromCursor(it) else null }
            ?: AggAbNormalAd().apply {
                gUuid = UUID.randomUUID().toString()
                cid = ad.creative_id
                uid = ad.unit_id
                adt = ad.ad_network
                adf = ad.ad_format
                adfc = ad.ad_format_class
                lastSeen = ad.block_time
            }
        // A row read back keeps its stored count. For example, count 3 with lastSeen 100 and
        // block_time 150 becomes count 4, previousSeen 100 and lastSeen 150. A new aggregate ends
        // with both times equal.
        agg.numberOfAds += 1
        agg.previousSeen = agg.lastSeen
        agg.lastSeen = ad.block_time
        // A count of 1 is taken to mean the aggregate has no row yet, so it is inserted; otherwise
        // its row is updated by guuid.
        if (agg.numberOfAds == 1) {
            writableDatabase.insert(TABLE, null, mapper.toContentValues(agg))
        } else {
            writableDatabase.update(TABLE, mapper.toContentValues(agg), "guuid = ?", arrayOf(agg.gUuid))
        }
    }

    /**
     * Maps the rows in order; generateSequence stops at the first null, so a mapper returning null
     * ends the list at that row.
     */
    fun <T> query(query: SqlQuery, mapper: DataMapper<T>): List<T> =
        readableDatabase.rawQuery(query.sql.toString(), query.args).use { cursor ->
            generateSequence { if (cursor.moveToNext()) mapper.fromCursor(cursor) else null }.toList()
        }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    /** The next batch to send, and whether more wait after it. */
    fun fetchAbNormalAdsToSend(): Pair<Boolean, List<AggAbNormalAd>> {
        val ads = mutableListOf<AggAbNormalAd>()
        // Asks for BATCH + 1 rows, 21: the extra row only shows whether more wait. Rows the mapper
        // returns null for are skipped.
        readableDatabase.rawQuery("SELECT * FROM $TABLE ORDER BY id LIMIT ?", arrayOf((BATCH + 1).toString())).use { cursor ->
            while (cursor.moveToNext()) {
                mapper.fromCursor(cursor)?.let(ads::add)
            }
        }
        // For example, 21 rows read give (true, the first 20), and 5 rows give (false, all 5).
        return Pair(ads.size > BATCH, ads.take(BATCH))
    }

    fun markAsSent(ads: List<AggAbNormalAd>) {
        // Issues one delete per ad; an ad whose guuid has no row changes nothing.
        ads.forEach { writableDatabase.delete(TABLE, "guuid = ?", arrayOf(it.gUuid)) }
    }

    fun updateReturnTimestamp(timestamp: Long) {
        // Stored under return_to_app_ts in AHStorage's preferences.
        AHStorage.getInstance().putLong("return_to_app_ts", timestamp)
    }

    companion object {
        private const val TABLE = "agg_abnormal_table"
        private const val BATCH = 20

        /**
         * Built on the first create() from AppHarbr.getContext(), so that context must be
         * available by then; Kotlin's lazy makes this one instance across threads.
         */
        private val shared by lazy { AbNormalDataHandler(AppHarbr.getContext()) }

        fun create(): AbNormalDataHandler = shared
    }
}
