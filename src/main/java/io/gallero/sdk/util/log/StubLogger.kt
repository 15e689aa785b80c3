/*
 * Implements Logger with empty bodies, so every call does nothing; LoggerProvider uses it until
 * setLogger is called.
 */
package io.gallero.sdk.util.log

class StubLogger : Logger {
    override fun logException(e: Throwable?) {}
    override fun i(tag: String?, message: String?) {}
    override fun e(tag: String?, message: String?) {}
    override fun d(tag: String?, message: String?) {}
    override fun w(tag: String?, message: String?) {}
    override fun logMethod() {}
}
