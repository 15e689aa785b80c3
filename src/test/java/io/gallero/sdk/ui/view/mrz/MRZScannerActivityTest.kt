package io.gallero.sdk.ui.view.mrz

import android.Manifest
import android.app.Activity
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Looper
import android.view.TextureView
import android.widget.TextView
import io.gallero.mrzscanner.model.MRZField
import io.gallero.mrzscanner.model.MRZFieldName
import io.gallero.mrzscanner.model.MRZRecognitionResult
import io.gallero.sdk.camera.CameraView
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.camera.GalleroCameraView
import io.gallero.sdk.mrzscanner.MRZScannerFrameHandler
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.testing.NativeLibraries
import io.gallero.sdk.ui.mrz.R
import io.gallero.sdk.ui.view.mrz.configuration.MRZScannerConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera

/**
 * The MRZ scanner screen started as an app starts it, with the camera permission granted and
 * Robolectric's camera as the device.
 */
@RunWith(RobolectricTestRunner::class)
class MRZScannerActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: MRZScannerActivity
    private lateinit var galleroCameraView: GalleroCameraView

    @Before
    fun setUp() {
        NativeLibraries.load()
        SapSingleton.initializeSapManager(app)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        activity = Robolectric.buildActivity(MRZScannerActivity::class.java,
            MRZScannerActivity.newIntent(app, MRZScannerConfiguration())).setup().get()
        idle()
        galleroCameraView = activity.findViewById(R.id.galleroCameraView)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!condition()) {
            assertTrue(what, System.currentTimeMillis() < deadline)
            Thread.sleep(10)
            idle()
        }
    }

    /** Gives the preview its surface and waits for the MRZ frame handler, attached after the camera opened. */
    private fun openCamera(): CameraView {
        val cameraView = galleroCameraView.getChildAt(0) as CameraView
        (cameraView.getChildAt(0) as TextureView).surfaceTextureListener!!
            .onSurfaceTextureAvailable(SurfaceTexture(false), 300, 400)
        waitFor("no MRZ frame handler") { galleroCameraView.getAttachedFrameHandler(MRZScannerFrameHandler::class.java) != null }
        return cameraView
    }

    @Test
    fun refusedLicenceEndsTheScreenWithLicenceInvalid() {
        val camera = openCamera().camera!!
        shadowOf(camera).invokePreviewCallback(ByteArray(640 * 480 * 3 / 2))

        waitFor("screen still open") { activity.isFinishing }
        assertEquals(MRZScannerActivity.RESULT_LICENSE_INVALID, shadowOf(activity).resultCode)
    }

    @Test
    fun recognisedMrzEndsTheScreenWithItsFields() {
        openCamera()
        val handler = galleroCameraView.getAttachedFrameHandler(MRZScannerFrameHandler::class.java)!!
        val notRecognised = MRZRecognitionResult(recognitionSuccessful = false)
        val recognised = MRZRecognitionResult(true, listOf(MRZField(MRZFieldName.DateOfBirth, "740812")))

        // What the scanner reports after a passed licence check, from the frame thread.
        Thread { handler.resultHandler!!.handle(FrameHandlerResult.Success(notRecognised)) }.apply { start(); join() }
        idle()
        assertFalse(activity.isFinishing)
        Thread { handler.resultHandler!!.handle(FrameHandlerResult.Success(recognised)) }.apply { start(); join() }

        waitFor("screen still open") { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(recognised, shadowOf(activity).resultIntent
            .getParcelableExtra<MRZRecognitionResult>(MRZScannerActivity.EXTRACTED_FIELDS_EXTRA))
    }

    @Test
    fun cancelEndsTheScreenCancelled() {
        activity.findViewById<TextView>(R.id.cancelBtn).performClick()
        idle()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}
