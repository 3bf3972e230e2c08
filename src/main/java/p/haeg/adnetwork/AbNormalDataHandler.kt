package p.haeg.adnetwork

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.engine.features.abnormalads.AggAbNormalAd
import com.appharbr.sdk.storage.AHStorage

/** The abnormal ads waiting to be sent, in the SDK's database, and the time the user last came back to the app. */
class AbNormalDataHandler private constructor(context: Context) :
    SQLiteOpenHelper(context, "ah_abnormal.db", null, 1) {
    private val mapper = AbNormalAdMapper()

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $TABLE (id INTEGER PRIMARY KEY AUTOINCREMENT, guuid TEXT, cid TEXT, uid TEXT, adt INTEGER, " +
                "adf INTEGER, adfc INTEGER, ads INTEGER, prev_seen INTEGER, last_seen INTEGER)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    /** The next batch to send, and whether more wait after it. */
    fun fetchAbNormalAdsToSend(): Pair<Boolean, List<AggAbNormalAd>> {
        val ads = mutableListOf<AggAbNormalAd>()
        readableDatabase.rawQuery("SELECT * FROM $TABLE ORDER BY id LIMIT ?", arrayOf((BATCH + 1).toString())).use { cursor ->
            while (cursor.moveToNext()) {
                mapper.fromCursor(cursor)?.let(ads::add)
            }
        }
        return Pair(ads.size > BATCH, ads.take(BATCH))
    }

    fun markAsSent(ads: List<AggAbNormalAd>) {
        ads.forEach { writableDatabase.delete(TABLE, "guuid = ?", arrayOf(it.gUuid)) }
    }

    fun updateReturnTimestamp(timestamp: Long) {
        AHStorage.getInstance().putLong("return_to_app_ts", timestamp)
    }

    companion object {
        private const val TABLE = "agg_abnormal_table"
        private const val BATCH = 20

        fun create(): AbNormalDataHandler = AbNormalDataHandler(AppHarbr.getContext())
    }
}
