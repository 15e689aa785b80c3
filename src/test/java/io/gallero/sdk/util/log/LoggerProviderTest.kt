package io.gallero.sdk.util.log

import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LoggerProviderTest {

    @Test
    fun debugLogSetThroughTheProviderWritesToAndroidLog() {
        val logger = DebugLog(RuntimeEnvironment.getApplication())
        LoggerProvider.setLogger(logger)
        assertSame(logger, LoggerProvider.logger)

        LoggerProvider.getLogger().w("Scanner", "frame dropped")
        LoggerProvider.getLogger().logException(IllegalStateException("boom"))

        val entries = ShadowLog.getLogs().map { Triple(it.type, it.tag, it.msg) }
        assertEquals(
            listOf(
                Triple(Log.WARN, "Scanner", "frame dropped"),
                Triple(Log.ERROR, RuntimeEnvironment.getApplication().packageName, "boom")
            ),
            entries.takeLast(2)
        )
        LoggerProvider.setLogger(StubLogger())
    }
}
