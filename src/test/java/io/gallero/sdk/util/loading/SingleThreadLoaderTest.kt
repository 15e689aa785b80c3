/*
 * Tests SingleThreadLoader through ValuesLoader. Each background load takes the next value from
 * the list and counts down a latch as it starts. deliveries registers a listener that records each
 * delivered value with the thread it arrived on. awaitDelivery waits until the latch is down to
 * the given number of loads left, then gives the running load time to post its result and idles
 * the main looper so that result is delivered.
 */
package io.gallero.sdk.util.loading

import android.content.Context
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class SingleThreadLoaderTest {

    /** Loads the values handed in, one per load; a load of null waits until it is interrupted, of "fail" fails. */
    private class ValuesLoader(context: Context, private val values: List<String?>) :
        SingleThreadLoader<String>(context) {
        /**
         * Its count is the number of loads not yet started; awaitDelivery compares it with
         * loadsLeft.
         */
        val started = CountDownLatch(values.size)
        private var next = 0

        override fun doInBackground(): String {
            // A load beyond the list's size throws IndexOutOfBoundsException.
            val value = values[next++]
            started.countDown()
            // The countdown comes before this check, so waiters see a load that is about to fail
            // as started.
            check(value != "fail")
            if (value == null) {
                // Nothing counts this latch down, so only an interrupt ends the wait, with
                // InterruptedException.
                CountDownLatch(1).await()
            }
            return value!!
        }
    }

    private fun deliveries(loader: ValuesLoader): MutableList<Pair<String?, Thread>> {
        val delivered = mutableListOf<Pair<String?, Thread>>()
        loader.registerListener(0) { _, data -> delivered += data to Thread.currentThread() }
        return delivered
    }

    private fun awaitDelivery(loader: ValuesLoader, loadsLeft: Long = 0) {
        // Waits at most 500 x 10 ms. Once the count is reached, the remaining turns skip the
        // sleep.
        for (i in 1..500) if (loader.started.count > loadsLeft) Thread.sleep(10)
        // The latch drops when a load starts, not when it finishes, so this pause lets the result
        // be posted.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun loadsInBackgroundAndDeliversOnTheMainThread() {
        val loader = ValuesLoader(RuntimeEnvironment.getApplication(), listOf("pages"))
        val delivered = deliveries(loader)

        loader.startLoading()
        awaitDelivery(loader)

        assertEquals(listOf("pages"), delivered.map { it.first })
        assertSame(Looper.getMainLooper().thread, delivered.single().second)
    }

    @Test
    fun aSecondLoadInterruptsTheRunningOneAndOnlyItsResultArrives() {
        val loader = ValuesLoader(RuntimeEnvironment.getApplication(), listOf(null, "latest"))
        val delivered = deliveries(loader)

        loader.startLoading()
        // Waits until the first load has started, so forceLoad meets a running load.
        while (loader.started.count == 2L) Thread.sleep(10)
        loader.forceLoad()
        awaitDelivery(loader)

        assertEquals(listOf("latest"), delivered.map { it.first })
    }

    @Test
    fun aFailedLoadDeliversNullAndARestartAfterAContentChangeLoadsAgain() {
        val loader = ValuesLoader(RuntimeEnvironment.getApplication(), listOf("fail", "first", "second"))
        val delivered = deliveries(loader)

        loader.startLoading()
        awaitDelivery(loader, loadsLeft = 2)
        loader.stopLoading()
        loader.startLoading()
        awaitDelivery(loader, loadsLeft = 1)
        loader.stopLoading()
        loader.onContentChanged()
        loader.startLoading()
        awaitDelivery(loader)

        // The third start hands "first" over once more before "second" arrives from the new load.
        assertEquals(listOf(null, "first", "first", "second"), delivered.map { it.first })
    }
}
