package p.haeg.adnetwork

import android.content.ContentValues

/**
 * One read or write of a table of the SDK's database. The rows are those whose columns compare with
 * the values by the operator; a write puts its content there.
 */
class StorageQuery(
    val table: String,
    val columns: Array<String>,
    val values: Array<String>,
    val operator: Operator,
    val groupBy: String?,
    val orderBy: String?,
    val limit: Int,
) {
    var content: ContentValues? = null
        private set

    constructor(table: String, columns: Array<String>, values: Array<String>, content: ContentValues) :
        this(table, columns, values, Operator.EQUAL, null, null, 1) {
        this.content = content
    }

    /** The WHERE clause; the values go apart, as its arguments. */
    fun selection(): String = columns.joinToString(" AND ") { "$it ${operator.sql} ?" }

    enum class Operator(val sql: String) {
        EQUAL("=")
    }
}
