/*
 * Tests the workflow scanner screen under Robolectric. Each test starts the activity from a
 * parcelled intent built from a list of steps, takes its one WorkflowScannerFragment, and then
 * drives the workflow in one of two ways: it hands step results straight to the camera view, or it
 * hands snapped JPEG bytes to the presenter. Step changes and finishing happen after posted
 * main-thread work, so runUntil polls the presenter state or the activity until they show up.
 * Results are read back from the result intent after a second parcel round trip, and page images
 * are located through the SDK's page file storage. setUp must run before start.
 */
package io.gallero.sdk.ui.view.workflow

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.hardware.Camera
import android.os.Looper
import android.os.Parcel
import android.view.View
import com.google.zxing.MultiFormatWriter
import io.gallero.barcodescanner.BarCodeScanner
import io.gallero.barcodescanner.model.BarCodeType
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.BarcodeItem
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageFileStorage.PageFileType
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.testing.NativeLibraries
import io.gallero.sdk.ui.entity.workflow.BarCodeWorkflowStepResult
import io.gallero.sdk.ui.entity.workflow.ScanBarCodeWorkflowStep
import io.gallero.sdk.ui.entity.workflow.ScanDocumentPageWorkflowStep
import io.gallero.sdk.ui.entity.workflow.Workflow
import io.gallero.sdk.ui.entity.workflow.WorkflowStep
import io.gallero.sdk.ui.entity.workflow.WorkflowStepError
import io.gallero.sdk.ui.entity.workflow.WorkflowStepResult
import io.gallero.sdk.ui.view.workflow.camera.WorkflowFrameHandler
import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfiguration
import io.gallero.sdk.ui.workflow.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowCamera
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * The workflow screen as an app starts it. The licence stand-in refuses, so frames are handed to
 * the camera view as the frame handler does after a passed check.
 */
@RunWith(RobolectricTestRunner::class)
class WorkflowScannerActivityTest {
    /**
     * The Robolectric application, used for the intent, the permission grant, the SDK instance and
     * the page storage.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Allows only QR_CODE, so the QR code read in the first test matches the step's formats.
     */
    private val qrCodeStep = ScanBarCodeWorkflowStep("QR code", "Scan the QR code", listOf(BarcodeFormat.QR_CODE))
    private val pageStep = ScanDocumentPageWorkflowStep("Page", "Take a picture of the page")
    /**
     * Set by start. Touching this or fragment before start throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: WorkflowScannerActivity
    private lateinit var fragment: WorkflowScannerFragment

    /**
     * Runs before every test, so each test gets native libraries, an initialised SapSingleton, the
     * camera permission and one back camera.
     */
    @Before
    fun setUp() {
        NativeLibraries.load()
        SapSingleton.initializeSapManager(app)
        // Grants CAMERA on the shadow application, so a permission check made by the screen finds
        // it granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Registers camera id 0 as back-facing, so the legacy Camera API reports one back camera.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
    }

    /** The intent as it arrives after crossing processes. */
    private fun parcelled(intent: Intent): Intent = Parcel.obtain().run {
        // Flags 0 write the intent as it is. Everything in its extras, including the workflow and
        // its steps, must survive this round trip.
        intent.writeToParcel(this, 0)
        // Rewinds to the start; without it, reading would begin past the written data.
        setDataPosition(0)
        // Recycling comes only after the copy has been created, because the new Intent is read
        // from this parcel.
        Intent.CREATOR.createFromParcel(this).also { recycle() }
    }

    /**
     * configuration defaults to a fresh WorkflowScannerConfiguration, the settings a caller gets
     * when it passes none.
     */
    private fun start(vararg steps: WorkflowStep, configuration: WorkflowScannerConfiguration = WorkflowScannerConfiguration()) {
        val intent = WorkflowScannerActivity.newIntent(app, Workflow(steps.toList()), configuration)
        // setup() takes the activity through create, start, resume and visible.
        activity = Robolectric.buildActivity(WorkflowScannerActivity::class.java, parcelled(intent)).setup().get()
        // Runs pending main-thread work, such as the fragment transaction, before the fragment
        // list is read.
        shadowOf(Looper.getMainLooper()).idle()
        // single() throws unless exactly one fragment is attached, and the cast fails if it is
        // another type.
        fragment = activity.supportFragmentManager.fragments.single() as WorkflowScannerFragment
    }

    /**
     * Read afresh on every access. The !! checks throw if the presenter has no state yet or the
     * LiveData holds no value.
     */
    private val currentStep get() = fragment.presenter.state!!.currentStep.value!!

    /** Hands a frame's step result to the camera view, as the frame handler does after the check. */
    private fun frameFound(result: WorkflowStepResult) {
        // Wraps the result as a successful frame, so the camera view gets it without any detection
        // or check by the frame handler.
        fragment.workflowCameraView.handle(FrameHandlerResult.Success(WorkflowFrameHandler.DetectedFrameData(workflowStepResult = result)))
    }

    /**
     * Polls up to 500 times, sleeping 10 ms and idling the main looper each time, so it waits
     * about 5 s at most. It returns silently on timeout, leaving the failure to the assertions
     * that follow.
     */
    private fun runUntil(done: () -> Boolean) {
        repeat(500) {
            if (done()) return
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun twoStepWorkflowGivesBackBothStepResultsInOrder() {
        start(qrCodeStep, pageStep)
        // A preview frame that shows a QR code, read by the barcode engine.
        val size = 240
        // A 240 x 240 bit matrix of the QR code for "gallero".
        val code = MultiFormatWriter().encode("gallero", com.google.zxing.BarcodeFormat.QR_CODE, size, size)
        // NV21 size is 240*240 luma bytes plus half as many chroma bytes: 86400 in all. A luma
        // byte is 0 (black) where the module at column i % size, row i / size is set, and -1
        // (0xFF) otherwise; for example, i = 241 reads column 1, row 1. Bytes past the luma plane
        // are -1.
        val nv21 = ByteArray(size * size * 3 / 2) { i -> if (i < size * size && code[i % size, i / size]) 0 else -1 }
        // !! fails the test at once if the engine finds nothing.
        val read = BarCodeScanner(listOf(BarCodeType.QR_CODE), false).detectAndDecode(nv21, size, size, 0)!!
        val barcodes = BarcodeScanningResult(read.detectedBarCodes.map {
            // rawString!! requires each code to have decoded to text.
            BarcodeItem(it.rawString!!, it.rawBytes, null, BarcodeFormat.QR_CODE, null, null, null)
        })
        // Ties the result to the step now shown, the QR code step.
        frameFound(BarCodeWorkflowStepResult(currentStep, barcodeResult = barcodes))
        runUntil { currentStep is ScanDocumentPageWorkflowStep }

        // The page step is the last step, so the activity should finish after this.
        snapPage()
        runUntil { activity.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Parcelled again, as the calling app would receive it.
        val results = parcelled(shadowOf(activity).resultIntent)
            .getParcelableArrayListExtra<WorkflowStepResult>(WorkflowScannerActivity.WORKFLOW_RESULT_EXTRA)!!
        assertEquals(listOf("QR code", "Page"), results.map { it.step.title })
        assertEquals("gallero", (results[0] as BarCodeWorkflowStepResult).barcodeResult!!.barcodes.single().text)
        // 300 is the width of the bitmap drawn in snapPage, so the stored ORIGINAL image keeps the
        // picture's full width.
        assertEquals(300, BitmapFactory.decodeFile(originalImage(results[1].capturedPage!!).path).width)
    }

    /** The page step ends with its picture: a grey page on a white table. */
    private fun snapPage() {
        val picture = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).apply {
            // The clip leaves 60 px at the left and right (300 - 240) and 80 px at the top and
            // bottom (400 - 320), so the grey page is 180 x 240 and centred.
            Canvas(this).run { drawColor(Color.WHITE); clipRect(60, 80, 240, 320); drawColor(Color.DKGRAY) }
        }
        val jpeg = ByteArrayOutputStream().also { picture.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        // Goes straight to the presenter, bypassing the camera.
        fragment.presenter.pageSnapped(jpeg, 0)
    }

    private fun originalImage(page: Page) =
        File(GalleroSDK(app).sdkComponent.providePageFileStorage().getImageURI(page.pageId, PageFileType.ORIGINAL).path!!)

    @Test
    fun cancelWithCleanupErasesThePagesOfTheStepsTaken() {
        // The page step comes first, so a page file exists before cancelling on the QR code step.
        start(pageStep, qrCodeStep, configuration = WorkflowScannerConfiguration().apply { setCleanupOnCancel(true) })
        snapPage()
        runUntil { currentStep === qrCodeStep }
        val page = originalImage(fragment.presenter.state!!.workflowResult.value!!.capturedPage!!)
        // Checked before cancelling, so the assertion after the cancel shows the file was deleted.
        assertTrue(page.exists())

        fragment.workflowCameraView.findViewById<View>(R.id.cancelBtn).performClick()

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertFalse(page.exists())
    }

    @Test
    fun cancelWithoutCleanupGivesBackTheStepsTakenWithReadablePages() {
        // No configuration is passed, so this relies on the default not erasing pages on cancel.
        start(pageStep, qrCodeStep)
        snapPage()
        runUntil { currentStep === qrCodeStep }

        fragment.workflowCameraView.findViewById<View>(R.id.cancelBtn).performClick()

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        val results = parcelled(shadowOf(activity).resultIntent)
            .getParcelableArrayListExtra<WorkflowStepResult>(WorkflowScannerActivity.WORKFLOW_RESULT_EXTRA)!!
        // Only the step that was finished is returned; the QR code step was never completed.
        assertEquals(listOf("Page"), results.map { it.step.title })
        assertEquals(300, BitmapFactory.decodeFile(originalImage(results.single().capturedPage!!).path).width)
    }

    @Test
    fun resultThatFailsValidationKeepsTheStepAndShowsWhy() {
        // The validator returns the same error for any result. @JvmSerializableLambda makes the
        // lambda serializable, so the step survives the intent's parcel round trip.
        start(ScanBarCodeWorkflowStep("QR code", "Scan the QR code") @JvmSerializableLambda { WorkflowStepError("Wrong code", "Scan the ticket") }, pageStep)
        val step = currentStep

        // An empty barcode list is enough, since the validator rejects everything.
        frameFound(BarCodeWorkflowStepResult(step, barcodeResult = BarcodeScanningResult(emptyList())))
        runUntil { ShadowAlertDialog.getLatestAlertDialog() != null }

        assertEquals("Wrong code", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        // The step must be the very same instance, showing the workflow did not move on.
        assertSame(step, currentStep)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun refusedLicenceOnAFrameEndsTheScreenWithLicenceInvalid() {
        start(qrCodeStep)
        // !! fails if the camera view has no WorkflowFrameHandler attached.
        val frameHandler = fragment.workflowCameraView.cameraView.getAttachedFrameHandler(WorkflowFrameHandler::class.java)!!

        // Unlike frameFound, this sends a frame through the handler itself. It is a blank 64 x 48
        // NV21 frame of 4608 bytes (64*48*3/2).
        frameHandler.handleFrame(FrameHandler.Frame(ByteArray(64 * 48 * 3 / 2), 64, 48, 0, null, null, 0, 0))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(WorkflowScannerActivity.RESULT_LICENSE_INVALID, shadowOf(activity).resultCode)
    }
}
