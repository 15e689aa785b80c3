package io.gallero.sdk.util.log

import android.app.Application
import android.util.Log

/**
 * Logger that writes to android.util.Log; messages without a tag of their own are tagged with the
 * app's package name.
 */
class DebugLog(application: Application) : Logger {
    /**
     * The package name is used only by logException and logMethod.
     */
    private val tag: String = application.packageName

    override fun logException(e: Throwable?) {
        Log.e(tag, e?.message, e)
    }

    override fun i(tag: String?, message: String?) {
        // These use the caller's tag, which shadows the field. A null message is logged as "null".
        Log.i(tag, message.toString())
    }

    override fun e(tag: String?, message: String?) {
        Log.e(tag, message.toString())
    }

    override fun d(tag: String?, message: String?) {
        Log.d(tag, message.toString())
    }

    override fun w(tag: String?, message: String?) {
        Log.w(tag, message.toString())
    }

    override fun logMethod() {
        // [0] is getStackTrace, [1] this method, [2] its caller.
        val caller = Thread.currentThread().stackTrace.getOrNull(2)
        // With no caller frame, this logs "null".
        Log.d(tag, caller?.let { "${it.className}.${it.methodName}" }.toString())
    }
}
