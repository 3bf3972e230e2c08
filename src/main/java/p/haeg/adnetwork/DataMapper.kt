package p.haeg.adnetwork

import android.content.ContentValues
import android.database.Cursor

/** Turns a stored record into a database row and back. */
abstract class DataMapper<T> {
    abstract fun toContentValues(data: T): ContentValues

    abstract fun fromCursor(cursor: Cursor?): T?
}
