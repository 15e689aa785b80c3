package io.gallero.sdk.util.log

object LoggerProvider {
    /**
     * Replaced at runtime to route logging; until then every message goes to StubLogger and is
     * dropped.
     */
    @JvmStatic
    var logger: Logger = StubLogger()
}
