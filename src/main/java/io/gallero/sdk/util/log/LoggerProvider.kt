/*
 * Holds one process-wide Logger that can be replaced at runtime; it starts as a StubLogger, which
 * discards everything.
 */
package io.gallero.sdk.util.log

object LoggerProvider {
    @JvmStatic
    @get:JvmName("logger")
    @set:JvmName("logger")
    var logger: Logger = StubLogger()

    @JvmStatic
    fun getLogger(): Logger = logger

    @JvmStatic
    fun setLogger(logger: Logger) {
        this.logger = logger
    }
}
