/*
 * Declares a logging contract with tagged message methods, exception and method hooks, and a
 * severity enum.
 */
package io.gallero.sdk.util.log

interface Logger {
    enum class Level(private val label: String) {
        Verbose("V"),
        Debug("D"),
        Information("I"),
        Warning("W"),
        Error("E")
        ;

        /**
         * A level prints as its one-letter label, such as D for Debug.
         */
        override fun toString(): String {
            return label
        }
    }

    fun logException(e: Throwable?)
    fun i(tag: String?, message: String?)
    fun e(tag: String?, message: String?)
    fun d(tag: String?, message: String?)
    fun w(tag: String?, message: String?)
    fun logMethod()
}
