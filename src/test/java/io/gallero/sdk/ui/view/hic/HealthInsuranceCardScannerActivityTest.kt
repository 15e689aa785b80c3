package io.gallero.sdk.ui.view.hic

import android.Manifest
import android.app.Activity
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Looper
import android.view.TextureView
import android.widget.TextView
import io.gallero.hicscanner.model.HealthInsuranceCardDetectionStatus
import io.gallero.hicscanner.model.HealthInsuranceCardRecognitionResult
import io.gallero.sdk.camera.CameraView
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.camera.GalleroCameraView
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.testing.NativeLibraries
import io.gallero.sdk.ui.ehic.R
import io.gallero.sdk.ui.view.hic.configuration.HealthInsuranceCardScannerConfiguration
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
import java.time.Duration

/** The health insurance card screen as an app starts it, on Robolectric's camera. */
@RunWith(RobolectricTestRunner::class)
class HealthInsuranceCardScannerActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        NativeLibraries.load()
        SapSingleton.initializeSapManager(app)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
    }

    private fun start(configuration: HealthInsuranceCardScannerConfiguration = HealthInsuranceCardScannerConfiguration()) =
        Robolectric.buildActivity(HealthInsuranceCardScannerActivity::class.java,
            HealthInsuranceCardScannerActivity.newIntent(app, configuration)).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun aFrameRefusedByTheLicenceEndsWithLicenceInvalid() {
        val activity = start()
        val cameraView = activity.findViewById<GalleroCameraView>(R.id.galleroCameraView).getChildAt(0) as CameraView
        (cameraView.getChildAt(0) as TextureView).surfaceTextureListener!!
            .onSurfaceTextureAvailable(SurfaceTexture(false), 300, 400)
        // The camera opens, and 300 ms later the card scanner starts taking frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))

        shadowOf(cameraView.camera!!).invokePreviewCallback(ByteArray(640 * 480 * 3 / 2))

        val deadline = System.currentTimeMillis() + 5000
        while (!activity.isFinishing && System.currentTimeMillis() < deadline) {
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(HealthInsuranceCardScannerActivity.RESULT_LICENSE_INVALID, shadowOf(activity).resultCode)
    }

    @Test
    fun behindTheCheckOnlyACardReadWithSuccessEndsTheScanWithIt() {
        val activity = start()
        val view = activity.findViewById<HealthInsuranceCardCameraView>(R.id.hicCameraView)
        val hint = activity.findViewById<TextView>(R.id.finder_description)

        view.handle(FrameHandlerResult.Success(HealthInsuranceCardRecognitionResult(HealthInsuranceCardDetectionStatus.FAILED_DETECTION)))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)
        assertEquals("Looking for the card…", hint.text.toString())

        val card = HealthInsuranceCardRecognitionResult(HealthInsuranceCardDetectionStatus.SUCCESS)
        view.handle(FrameHandlerResult.Success(card))
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(card, shadowOf(activity).resultIntent.getParcelableExtra<HealthInsuranceCardRecognitionResult>(
            HealthInsuranceCardScannerActivity.EXTRACTED_FIELDS_EXTRA))
    }

    @Test
    fun configuredTextsShow() {
        val activity = start(HealthInsuranceCardScannerConfiguration().apply {
            setFinderTextHint("Card into the frame")
            setCancelButtonTitle("Back")
            setDetectionStatusSuccessText("Done")
        })
        val hint = activity.findViewById<TextView>(R.id.finder_description)
        assertEquals("Card into the frame", hint.text.toString())
        assertEquals("Back", activity.findViewById<TextView>(R.id.cancelBtn).text.toString())

        activity.findViewById<HealthInsuranceCardCameraView>(R.id.hicCameraView)
            .handle(FrameHandlerResult.Success(HealthInsuranceCardRecognitionResult(HealthInsuranceCardDetectionStatus.SUCCESS)))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Done", hint.text.toString())
    }
}
