package io.gallero.sdk.ui.view

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.hardware.Camera
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import com.commonsware.cwac.camera.PictureTransaction
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.R
import io.gallero.sdk.camera.CameraView
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.camera.GalleroCameraView
import io.gallero.sdk.contourdetector.ContourDetectorFrameHandler
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageFileStorage.PageFileType
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.testing.NativeLibraries
import io.gallero.sdk.ui.view.camera.DocumentScannerActivity
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfiguration
import io.gallero.sdk.ui.view.edit.CroppingActivity
import io.gallero.sdk.ui.view.edit.EditPolygonFragment
import io.gallero.sdk.ui.view.edit.configuration.CroppingConfiguration
import io.gallero.sdk.ui.view.hic.configuration.HealthInsuranceCardScannerConfiguration
import io.gallero.sdk.ui.view.idcard.configuration.IdCardScannerConfiguration
import io.gallero.sdk.ui.view.multiple_objects.configuration.MultipleObjectsDetectorConfiguration
import io.gallero.sdk.ui.view.nfc.configuration.NfcPassportConfiguration
import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * The document scanner and cropping screens as an app starts them. The licence stand-in refuses,
 * so snaps and crops go in where a passed check leads: the camera's picture answer, the presenter's
 * save.
 */
@RunWith(RobolectricTestRunner::class)
class DocumentScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val storage by lazy { GalleroSDK(app).sdkComponent.providePageFileStorage() }

    @Before
    fun setUp() {
        NativeLibraries.load()
        SapSingleton.initializeSapManager(app)
    }

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!condition()) {
            assertTrue(System.currentTimeMillis() < deadline)
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** A red left half and a blue right half. */
    private fun picture(width: Int, height: Int) = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
        eraseColor(Color.BLUE)
        Canvas(this).drawRect(0f, 0f, width / 2f, height.toFloat(), Paint().apply { color = Color.RED })
    }

    private fun scannerController() = Robolectric.buildActivity(DocumentScannerActivity::class.java,
        DocumentScannerActivity.newIntent(app, DocumentScannerConfiguration())).setup()

    private fun scanner() = scannerController().get()

    @Test
    fun manualSnapReturnsOnePageWhoseFilesExist() {
        val activity = scanner()
        val cameraView = activity.findViewById<GalleroCameraView>(R.id.galleroCameraView).getChildAt(0) as CameraView
        val jpeg = ByteArrayOutputStream().also { picture(320, 240).compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()

        cameraView.cameraHost.onPictureTaken(PictureTransaction(cameraView.cameraHost), jpeg, 0)
        waitFor { activity.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val pages = DocumentScannerActivity.parseActivityResult(shadowOf(activity).resultIntent)
        assertEquals(1, pages.size)
        PageFileType.values().forEach { assertTrue(File(storage.getImageURI(pages[0].pageId, it).path!!).exists()) }
    }

    @Test
    fun refusedLicenceOnAFrameEndsTheScannerAndReleasesTheCamera() {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val controller = scannerController()
        val activity = controller.get()
        shadowOf(Looper.getMainLooper()).idle()
        val galleroCameraView = activity.findViewById<GalleroCameraView>(R.id.galleroCameraView)
        val camera = (galleroCameraView.getChildAt(0) as CameraView).camera!!
        galleroCameraView.getAttachedFrameHandler(ContourDetectorFrameHandler::class.java)!!
            .handleFrame(FrameHandler.Frame(ByteArray(24), 4, 4, 0, null, null, 0, 0))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(DocumentScannerActivity.RESULT_LICENSE_INVALID, shadowOf(activity).resultCode)
        // A device stops and destroys the finished screen in one go.
        controller.pause()
        shadowOf(Looper.getMainLooper()).idle()
        controller.stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(camera).isReleased)
    }

    private val polygon = listOf(PointF(0.25f, 0.2f), PointF(0.75f, 0.2f), PointF(0.75f, 0.8f), PointF(0.25f, 0.8f))

    private fun cropping(): CroppingActivity {
        val page = Page(storage.add(picture(200, 100)), polygon)
        val activity = Robolectric.buildActivity(CroppingActivity::class.java,
            CroppingActivity.newIntent(app, CroppingConfiguration().apply { setPage(page) })).setup().get()
        val presenter = (activity.supportFragmentManager.fragments[0] as EditPolygonFragment).editPolygonPresenter
        waitFor { presenter.state?.image?.hasValue() == true }
        // The image and polygon reach the view.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** Crops as Done does once the licence check has passed; returns the stored document image. */
    private fun save(activity: CroppingActivity): Bitmap {
        (activity.supportFragmentManager.fragments[0] as EditPolygonFragment).editPolygonPresenter.save()
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val page = CroppingActivity.parseActivityResult(shadowOf(activity).resultIntent)!!
        assertEquals(polygon, page.polygon)
        return BitmapFactory.decodeFile(storage.getImageURI(page.pageId, PageFileType.DOCUMENT).path)
    }

    private fun isRed(pixel: Int) = Color.red(pixel) > 200 && Color.blue(pixel) < 60

    @Test
    fun cropStoresTheDocumentImageOfThePolygon() {
        val document = save(cropping())

        assertEquals(100 to 60, document.width to document.height)
        assertTrue(isRed(document.getPixel(10, 30)) && !isRed(document.getPixel(90, 30)))
    }

    @Test
    fun rotateThenSaveTurnsTheImage() {
        val activity = cropping()
        activity.findViewById<View>(R.id.rotateBtn).performClick()

        val document = save(activity)

        // Turned clockwise: the left half is now on top.
        assertEquals(60 to 100, document.width to document.height)
        assertTrue(isRed(document.getPixel(30, 10)) && !isRed(document.getPixel(30, 90)))
    }

    /** What a screen gets of a configuration an app sends it in an intent: the intent goes through a parcel. */
    private fun <T : Parcelable> sent(configuration: T): T {
        val parcel = Parcel.obtain()
        Intent().putExtra("configuration", configuration).writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return Intent.CREATOR.createFromParcel(parcel).also { parcel.recycle() }.getParcelableExtra<T>("configuration")!!
    }

    @Test
    fun configurationsKeepTheirSettingsThroughAParcel() {
        // Each screen keeps its flash setting under this key.
        val flashOn = mapOf("flashEnabled" to true)
        assertEquals(flashOn, sent(DocumentScannerConfiguration().apply { setFlashEnabled(true) }).cameraConfiguration)
        assertEquals(mapOf("polygonColor" to Color.RED),
            sent(CroppingConfiguration().apply { setPolygonColor(Color.RED) }).editPolygonConfiguration)
        assertEquals(flashOn, sent(IdCardScannerConfiguration().apply { setFlashEnabled(true) }).idCardCameraConfiguration)
        assertEquals(flashOn, sent(HealthInsuranceCardScannerConfiguration().apply { setFlashEnabled(true) }).hicCameraConfiguration)
        assertEquals(flashOn, sent(MultipleObjectsDetectorConfiguration().apply { setFlashEnabled(true) }).cameraConfiguration)
        assertEquals(flashOn, sent(NfcPassportConfiguration().apply { setFlashEnabled(true) }).nfcPassportConfiguration)
        assertEquals(flashOn, sent(WorkflowScannerConfiguration().apply { setFlashEnabled(true) }).cameraConfiguration)
    }

    @Test
    fun doneWithARefusedLicenceEndsTheCropping() {
        val activity = cropping()
        activity.findViewById<View>(R.id.doneBtn).performClick()

        assertEquals(CroppingActivity.RESULT_LICENSE_INVALID, shadowOf(activity).resultCode)
    }
}
