package io.gallero.sdk.ui.view.nfc

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.hardware.Camera
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.TagTechnology
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import io.gallero.mrzscanner.model.MRZField
import io.gallero.mrzscanner.model.MRZFieldName
import io.gallero.mrzscanner.model.MRZRecognitionResult
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.nfcscanner.passport.PassportNfcKey
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.testing.NativeLibraries
import io.gallero.sdk.ui.nfc.R
import io.gallero.sdk.ui.view.mrz.MRZCameraView
import io.gallero.sdk.ui.view.nfc.configuration.NfcPassportConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import java.util.GregorianCalendar

/**
 * The passport screen started as an app starts it, with the camera permission granted; the MRZ
 * arrives as the MRZ frame handler reports it after a passed licence check, and tags as the
 * device's NFC reader mode finds them.
 */
@RunWith(RobolectricTestRunner::class)
class NfcPassportActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: NfcPassportActivity
    private val passportMrz = MRZRecognitionResult(true, listOf(
        MRZField(MRZFieldName.DocumentCode, "P"),
        MRZField(MRZFieldName.DocumentNumber, "C01X00T47"),
        MRZField(MRZFieldName.DateOfBirth, "12.08.74"),
        MRZField(MRZFieldName.DateOfExpiry, "31.10.33")))

    private val presenter get() = (activity.supportFragmentManager.fragments.single() as NfcPassportFragment).nfcPassportPresenter
    private val message get() = activity.findViewById<TextView>(R.id.nfc_message).text.toString()
    private val retry get() = activity.findViewById<Button>(R.id.nfc_retry_button)

    private fun start(nfcHardware: Boolean = true) {
        NativeLibraries.load()
        SapSingleton.initializeSapManager(app)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, nfcHardware)
        NfcAdapter.getDefaultAdapter(app)?.let { shadowOf(it).setEnabled(true) }
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        activity = Robolectric.buildActivity(NfcPassportActivity::class.java,
            NfcPassportActivity.newIntent(app, NfcPassportConfiguration())).setup().get()
        idle()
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

    /** The MRZ camera view's result handler given a recognised MRZ, from the frame thread. */
    private fun scanMrz() {
        val mrzCameraView = activity.findViewById<MRZCameraView>(R.id.mrzCameraView)
        Thread { mrzCameraView.handle(FrameHandlerResult.Success(passportMrz)) }.apply { start(); join() }
        idle()
    }

    @Test
    fun recognisedMrzMovesToTheChipStepWithTheKeyFromIt() {
        start()
        scanMrz()

        assertEquals(INfcPassportView.NfcScanStep.NFC_READY, presenter.state!!.step.value)
        assertEquals(PassportNfcKey("C01X00T47", GregorianCalendar(1974, 7, 12).time, GregorianCalendar(2033, 9, 31).time),
            presenter.state!!.nfcKey.value)
        waitFor("no hold-over-the-chip hint") { message == app.getString(R.string.nfc_hold_over_the_chip) }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.nfcPassportView).visibility)
    }

    @Test
    fun chipReadErrorShowsTheErrorStepAndRetryGoesBackToTheTap() {
        start()
        scanMrz()
        val tag = Tag.createMockTag(byteArrayOf(1), intArrayOf(TagTechnology.ISO_DEP), arrayOf(Bundle()), 0L)
        shadowOf(NfcAdapter.getDefaultAdapter(app)).dispatchTagDiscovered(tag)

        waitFor("no error step") { message == app.getString(R.string.nfc_download_error) }
        assertEquals(View.VISIBLE, retry.visibility)
        retry.performClick()
        idle()
        assertEquals(INfcPassportView.NfcScanStep.NFC_READY, presenter.state!!.step.value)
        assertEquals(app.getString(R.string.nfc_hold_over_the_chip), message)
    }

    @Test
    fun backStepsToTheMrzThenCancels() {
        start()
        scanMrz()

        activity.onBackPressed()
        idle()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.nfcPassportView).visibility)
        activity.onBackPressed()
        idle()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun noNfcHardwareShowsThatState() {
        start(nfcHardware = false)
        scanMrz()

        waitFor("no no-NFC message") { message == app.getString(R.string.nfc_no_chip_error) }
        assertEquals(View.VISIBLE, retry.visibility)
    }
}
