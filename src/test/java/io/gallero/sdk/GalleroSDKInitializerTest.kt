/*
 * Runs the SDK's builder-style initializer end to end. Chained settings for logger, contour
 * detector type, image processor type and licence key are applied by initialize, which returns the
 * licence status and publishes the settings through shared singletons. The second test prepares
 * bundled blob files through the initializer's inner task. That task copies blobs under the
 * configured files directory, and its future fails when a required blob cannot be fetched.
 */
package io.gallero.sdk

import android.preference.PreferenceManager
import io.gallero.sap.Status
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.di.GalleroSdkModule
import io.gallero.sdk.process.ImageProcessor
import io.gallero.sdk.util.log.LoggerProvider
import io.gallero.sdk.util.log.StubLogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.ExecutionException

@RunWith(RobolectricTestRunner::class)
class GalleroSDKInitializerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * These are the default shared preferences, where the licence key lives under
     * GALLERO_SDK_LICENSE_KEY.
     */
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)

    @Test
    fun initializeReturnsTheRefusedLicenceAndSetsUpTheSdk() {
        // The key is written with commit so the value is in place synchronously before initialize
        // runs.
        prefs.edit().putString("GALLERO_SDK_LICENSE_KEY", "stale").commit()
        val logger = StubLogger()

        val info = GalleroSDKInitializer()
            .logger(logger)
            .contourDetectorType(ContourDetector.Type.ML_BASED)
            .imageProcessorType(ImageProcessor.Type.ML_BASED)
            .initialize(app)

        assertEquals(Status.StatusFailureNotSet, info.status)
        assertFalse(info.isValid)
        // The logger given to the builder becomes the very instance the provider hands out
        // process-wide.
        assertSame(logger, LoggerProvider.getLogger())
        assertTrue(GalleroSDKInitializer.isInitialized())
        // Without license() on this builder, the key of an earlier run is gone.
        assertNull(prefs.getString("GALLERO_SDK_LICENSE_KEY", null))
        assertEquals(ContourDetector.Type.ML_BASED, GalleroSdkModule.contourDetectorSettings.type)
        assertEquals(ImageProcessor.Type.ML_BASED, GalleroSdkModule.imageProcessorSettings.type)

        // A fresh builder with license() stores its key under the same preference entry that the
        // first run left empty.
        GalleroSDKInitializer().license(app, "app-key").initialize(app)
        assertEquals("app-key", prefs.getString("GALLERO_SDK_LICENSE_KEY", null))
    }

    @Test
    fun blobPreparationCopiesRequestedBlobsAndThrowsForMissingRequiredOnes() {
        val filesDir = File(app.filesDir, "custom-sdk-files")
        val initializer = GalleroSDKInitializer().sdkFilesDirectory(app, filesDir)
        initializer.initialize(app)

        // The boolean flags choose which blobs to prepare, and only the second is set here. The
        // file read below shows that flag yields the cascade model. get() blocks until the task
        // has finished.
        initializer.PrepareBlobsTask(app, false, true, false, false, false, false, false).execute().get()
        assertEquals(
            "cascade model (test data)\n",
            File(filesDir, "blobs/mrz_cascade/mrz_cascade.xml").readText()
        )

        // Only the sixth flag is set, and that blob cannot be fetched in this environment.
        val missing = initializer.PrepareBlobsTask(app, false, false, false, false, false, true, false).execute()
        val error = runCatching { missing.get() }.exceptionOrNull()
        // get() wraps the task's failure in ExecutionException, and its cause carries the message
        // naming the feature.
        assertTrue(error is ExecutionException && error.cause!!.message!!.startsWith("Could not fetch IdCard Scanner"))
    }
}
