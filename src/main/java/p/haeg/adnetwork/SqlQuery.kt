package p.haeg.adnetwork

/** A query of the SDK's database with its values, passed as parameters. */
class SqlQuery(val sql: CharSequence, val args: Array<String>)
