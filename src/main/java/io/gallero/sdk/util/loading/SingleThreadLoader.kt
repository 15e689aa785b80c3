package io.gallero.sdk.util.loading

import android.content.Context
import android.content.Loader
import android.os.Handler
import io.gallero.sdk.util.log.Logger
import io.gallero.sdk.util.log.LoggerProvider
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.RejectedExecutionException

/**
 * Subclasses supply only doInBackground; this class runs it on one executor shared by every loader
 * and hands the result back through the handler.
 */
abstract class SingleThreadLoader<D>(context: Context?) : Loader<D>(context) {

    private var data: D? = null
    private var future: Future<*>? = null

    /**
     * Created on the constructing thread, so results are delivered on that thread's looper; the
     * loader must be built on a thread that has one.
     */
    private val handler = Handler()
    private val logger: Logger = LoggerProvider.logger

    companion object {
        // Shared by all loaders, so loads run one after another
        private var executor: ExecutorService? = null
    }

    /**
     * The background result is posted back rather than delivered directly, so deliverResult and
     * the state checks run on the handler's thread.
     */
    private val loadDataTask: Runnable = object : Runnable {
        override fun run() {
            // A failed load completes with null; a load cancelled by a newer one posts nothing.
            val result = try { doInBackground() } catch (e: InterruptedException) { return } catch (e: Exception) { null }
            if (Thread.interrupted()) return
            handler.post(object : Runnable {
                override fun run() {
                    dispatchOnLoadComplete(result)
                }
            })
        }
    }

    init {
        // Locks on the class so two loaders built at once still create only one shared executor.
        synchronized(SingleThreadLoader::class.java) {
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor()
            }
        }
    }

    protected abstract fun doInBackground(): D

    private fun dispatchOnLoadComplete(data: D?) {
        // Clearing future lets onStartLoading trigger a fresh load later; the result is stored
        // even when not delivered.
        this.future = null
        this.data = data
        if (isAbandoned) {
            // An abandoned task has been invoked. We'll just ignore it.
            logger.d("Loader","Loader was abandoned, not delivering")
        } else if (isStarted) {
            logger.d("Loader","Delivering new result="+data)
            deliverResult(data)
        } else {
            // Loader is not started, so we just need to re-apply the latest
            // result without actually delivering it to a client.  It will
            // be delivered the next time the client starts up.
            logger.d("Loader","Loader was stopped, not delivering")
        }
    }

    override fun onForceLoad() {
        super.onForceLoad()
        try {
            // A running earlier load is interrupted before the new one is queued, so only the
            // latest submission sets future.
            future?.cancel(true)
            future = executor?.submit(loadDataTask)
        } catch (e: RejectedExecutionException) {
            // If the executor refuses the task, clients get null instead of waiting forever.
            deliverResult(null)
        }
    }

    override fun onReset() {
        super.onReset()
        future?.cancel(true)
        data = null
        future = null
    }

    override fun onStartLoading() {
        super.onStartLoading()

        // A cached result is redelivered; a load starts on a content change, or when there is no
        // result and none in flight.
        val data = this.data
        if (data != null) {
            deliverResult(data)
        }
        if (takeContentChanged() || data == null && future == null) {
            forceLoad()
        } else {
            logger.d("OCR","Doing nothing")
        }
    }
}
