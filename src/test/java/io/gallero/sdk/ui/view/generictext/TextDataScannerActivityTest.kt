package io.gallero.sdk.ui.view.generictext

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Looper
import android.view.TextureView
import io.gallero.sdk.camera.CameraView
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.camera.GalleroCameraView
import io.gallero.sdk.generictext.GenericTextRecognitionResult
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.testing.NativeLibraries
import io.gallero.sdk.ui.generictext.R
import io.gallero.sdk.ui.view.generictext.configuration.TextDataScannerConfiguration
import io.gallero.sdk.ui.view.generictext.entity.TextDataScannerSession
import io.gallero.sdk.ui.view.generictext.entity.TextDataScannerStep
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
 * The text data scanner screen as an app starts it, with camera permission granted and
 * Robolectric's camera as the device (back camera, 640x480 preview). The licence stand-in refuses.
 */
@RunWith(RobolectricTestRunner::class)
class TextDataScannerActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        NativeLibraries.load()
        SapSingleton.initializeSapManager(app)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
    }

    private fun start(intent: Intent = TextDataScannerActivity.newIntent(app, TextDataScannerConfiguration(),
        TextDataScannerStep("Hold the invoice number inside the frame"))): TextDataScannerActivity =
        Robolectric.buildActivity(TextDataScannerActivity::class.java, intent).setup().get()

    private fun idleUntilFinishing(activity: Activity) {
        val deadline = System.currentTimeMillis() + 5000
        while (!activity.isFinishing && System.currentTimeMillis() < deadline) {
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun aCheckedFrameEndsTheScreenWithLicenceInvalid() {
        val activity = start()
        val cameraView = activity.findViewById<GalleroCameraView>(R.id.galleroCameraView).getChildAt(0) as CameraView
        (cameraView.getChildAt(0) as TextureView).surfaceTextureListener!!
            .onSurfaceTextureAvailable(SurfaceTexture(false), 320, 470)
        shadowOf(Looper.getMainLooper()).idle()

        shadowOf(cameraView.camera!!).invokePreviewCallback(ByteArray(640 * 480 * 3 / 2))
        idleUntilFinishing(activity)

        assertTrue(activity.isFinishing)
        assertEquals(TextDataScannerActivity.RESULT_LICENSE_INVALID, shadowOf(activity).resultCode)
    }

    @Test
    fun recognisedTextEndsTheStepWithItButNoTextDoesNot() {
        val activity = start()
        val view = activity.supportFragmentManager.fragments.single().view as TextDataScannerView
        assertEquals("Hold the invoice number inside the frame",
            activity.findViewById<android.widget.TextView>(R.id.finder_description).text.toString())

        // What the recogniser's frame handler hands on after a passed check.
        view.handle(FrameHandlerResult.Success(GenericTextRecognitionResult("")))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)

        view.handle(FrameHandlerResult.Success(GenericTextRecognitionResult("INV-2024-0117")))
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent.getParcelableExtra<GenericTextRecognitionResult>(
            TextDataScannerActivity.EXTRACTED_FIELDS_EXTRA)
        assertEquals("INV-2024-0117", result!!.rawText)
    }

    @Test
    fun anEmptySessionClosesTheScreen() {
        TextDataScannerSession.invalidate()
        val activity = start(Intent(app, TextDataScannerActivity::class.java))
        assertTrue(activity.isFinishing)
    }
}
