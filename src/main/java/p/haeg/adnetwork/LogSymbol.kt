package p.haeg.adnetwork

/** The marks the SDK's test-automation log puts before a line. */
enum class LogSymbol(val symbol: String) { CHECKBOX("[v] ") }

enum class LogLevel(private val prefix: String) {
    ERROR("[x] ");

    fun prefix(): String = prefix
}
