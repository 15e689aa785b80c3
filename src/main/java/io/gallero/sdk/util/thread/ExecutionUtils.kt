package io.gallero.sdk.util.thread

import android.os.Looper

object ExecutionUtils {
    /** @throws IllegalStateException when called off the main thread */
    @JvmStatic
    fun ensureMainThread() {
        // A thread without a looper has a null myLooper(), so it fails this check too.
        check(Looper.myLooper() == Looper.getMainLooper()) { "Must be called on the main thread" }
    }
}
