/*
 * Embeds the barcode camera fragment in a host activity that supplies the UI dependency component,
 * and checks how results leave the screen. The tests look at the activity's result code and
 * extras, saved image paths, the auto-cancel timeout, and the batch list view. Each host call
 * builds a fresh activity, commits the fragment with a configuration map and idles the main
 * looper. Scan results are injected straight into the view's result handler, while one real frame
 * goes through the handler path to meet the licence check.
 */
package io.gallero.sdk.ui

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Bundle
import android.os.Looper
import android.view.TextureView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.MultiFormatWriter
import io.gallero.barcodescanner.BarCodeScanner
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.barcode.DefaultGalleroBarcodeDetector
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.BarcodeItem
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.camera.CameraView
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.camera.GalleroCameraView
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.testing.NativeLibraries
import io.gallero.sdk.ui.barcode.R
import io.gallero.sdk.ui.di.HasComponent
import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.RXModule
import io.gallero.sdk.ui.view.barcode.BarcodeCameraFragment
import io.gallero.sdk.ui.view.barcode.InternalBarcodeCameraFragment.Companion.RESULT_LICENSE_INVALID
import io.gallero.sdk.ui.view.barcode.InternalBarcodeCameraFragment.Companion.RESULT_SNAPPING_TIMEOUT
import io.gallero.sdk.ui.view.barcode.InternalBarcodeCameraFragment.Companion.SCANNED_BARCODE_EXTRA
import io.gallero.sdk.ui.view.barcode.InternalBarcodeCameraFragment.Companion.SCANNED_BARCODE_IMAGE_PATH_EXTRA
import io.gallero.sdk.ui.view.barcode.InternalBarcodeCameraFragment.Companion.SCANNED_BARCODE_PREVIEW_FRAME_PATH_EXTRA
import io.gallero.sdk.ui.view.barcode.batch.BatchBarcodeListView
import io.gallero.sdk.ui.view.barcode.batch.IBatchBarcodeListView
import io.gallero.sdk.ui.view.barcode.configuration.BarcodeImageGenerationType
import io.gallero.sdk.ui.view.barcode.configuration.BarcodeScannerConfigurationParams
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import java.io.File
import java.io.Serializable
import java.util.concurrent.TimeUnit

/**
 * The barcode camera fragment in an app's activity, as an app embeds it. The licence stand-in
 * refuses, so scans are handed to the view's result handler, which runs after a passed check.
 */
@RunWith(RobolectricTestRunner::class)
class BarcodeScreenTest {

    /**
     * This minimal activity builds the SDK UI component lazily from the SDK's own component and
     * exposes it through HasComponent.
     */
    class Host : FragmentActivity(), HasComponent<SDKUIComponent> {
        private val sdkUIComponent: SDKUIComponent by lazy {
            DaggerSDKUIComponent.builder().rXModule(RXModule()).sdkComponent(GalleroSDK(application).sdkComponent).build()
        }

        override fun getComponent(): SDKUIComponent = sdkUIComponent

        override fun onCreate(savedInstanceState: Bundle?) {
            // The theme is set before super.onCreate so it applies to the views inflated
            // afterwards.
            setTheme(R.style.GalleroSDKTheme)
            super.onCreate(savedInstanceState)
        }
    }

    /**
     * This QR item's text and raw bytes are the same word, and its other fields stay null.
     */
    private val code = BarcodeItem("gallero", "gallero".toByteArray(), null, BarcodeFormat.QR_CODE, null, null, null)

    @Before
    fun initLicence() {
        NativeLibraries.load()
        SapSingleton.initializeSapManager(RuntimeEnvironment.getApplication())
    }

    @After
    fun resetRx() = RxJavaPlugins.reset()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The pairs become the fragment's configuration map, a null value included.
     */
    private fun host(vararg configuration: Pair<String, Serializable?>): Pair<Host, BarcodeCameraFragment> {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        val fragment = BarcodeCameraFragment.newInstance(mapOf(*configuration))
        // commitNow attaches the fragment synchronously, and idle runs what it posts.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        return host to fragment
    }

    @Test
    fun foundCodeReachesTheAppAndARefusedLicenceEndsWith501() {
        val (host, fragment) = host()
        // The result goes straight to the result handler, as if a frame had passed the check and
        // found the code.
        fragment.barcodeCameraView.handle(FrameHandlerResult.Success(BarcodeScanningResult(listOf(code))))
        idle()

        // The screen finishes its activity with RESULT_OK and the result parcelled into the
        // intent.
        assertTrue(host.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(host).resultCode)
        val data = shadowOf(host).resultIntent
        assertEquals(listOf("gallero"), data.getParcelableExtra<BarcodeScanningResult>(SCANNED_BARCODE_EXTRA)!!.barcodes.map { it.text })
        // No preview frame was given, so no path is set.
        assertNull(data.getStringExtra(SCANNED_BARCODE_PREVIEW_FRAME_PATH_EXTRA))

        // A real frame meets the licence check, which refuses.
        val (refused, refusedFragment) = host()
        // This is a blank 64x48 NV21 frame of 64 * 48 * 3 / 2 = 4608 bytes, with the remaining
        // arguments zero or null.
        refusedFragment.barcodeCameraView.handleFrame(FrameHandler.Frame(ByteArray(64 * 48 * 3 / 2), 64, 48, 0, null, null, 0, 0))
        idle()
        // The frame takes the frame-handling path, whose licence check fails, so the activity ends
        // with the licence-invalid code.
        assertEquals(RESULT_LICENSE_INVALID, shadowOf(refused).resultCode)
    }

    @Test
    fun nullConfigurationValueKeepsTheDefault() {
        // A null value for the hint key is passed in the configuration.
        val (_, fragment) = host(BarcodeScannerConfigurationParams.FINDER_TEXT_HINT.key to null)
        // The finder description still shows the default string resource.
        assertEquals(fragment.getString(R.string.barcode_finder_description),
            fragment.barcodeCameraView.findViewById<TextView>(R.id.finder_description).text.toString())
    }

    @Test
    fun videoFrameTypeHandsTheSavedPreviewFrame() {
        // With this generation type, a kept preview frame is written to a file.
        val (host, fragment) = host(BarcodeScannerConfigurationParams.BARCODE_IMAGE_GENERATION_TYPE.key to BarcodeImageGenerationType.VIDEO_FRAME)
        val frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
        // The 64x48 bitmap rides in the scanning result as its preview frame.
        fragment.barcodeCameraView.handle(FrameHandlerResult.Success(BarcodeScanningResult(listOf(code), frame)))
        idle()

        assertEquals(Activity.RESULT_OK, shadowOf(host).resultCode)
        // Decoding the file at the returned path gives back the 64x48 frame.
        val saved = BitmapFactory.decodeFile(shadowOf(host).resultIntent.getStringExtra(SCANNED_BARCODE_PREVIEW_FRAME_PATH_EXTRA))
        assertEquals(64 to 48, saved.width to saved.height)
        // The frame goes by its path only: the result extra stays small enough for a device.
        assertNull(shadowOf(host).resultIntent.getParcelableExtra<BarcodeScanningResult>(SCANNED_BARCODE_EXTRA)!!.previewFrame)
    }

    /** A picture that cannot be saved leaves the path out instead of naming a missing or empty file. */
    @Test
    fun unsavedImagesLeaveTheirPathOut() {
        // A plain file stands where the images directory would go, so writing an image under it
        // fails.
        File(RuntimeEnvironment.getApplication().filesDir, "barcode_images").apply { deleteRecursively(); writeText("") }
        val (host, fragment) = host(BarcodeScannerConfigurationParams.BARCODE_IMAGE_GENERATION_TYPE.key to BarcodeImageGenerationType.VIDEO_FRAME)
        fragment.barcodeCameraView.handle(FrameHandlerResult.Success(BarcodeScanningResult(listOf(code), Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888))))
        idle()
        assertEquals(Activity.RESULT_OK, shadowOf(host).resultCode)
        assertNull(shadowOf(host).resultIntent.getStringExtra(SCANNED_BARCODE_PREVIEW_FRAME_PATH_EXTRA))

        // A picture whose bytes are no image
        File(RuntimeEnvironment.getApplication().filesDir, "barcode_images").delete()
        // With captured images, the found code is followed by a snapped picture.
        val (pictured, picturedFragment) = host(BarcodeScannerConfigurationParams.BARCODE_IMAGE_GENERATION_TYPE.key to BarcodeImageGenerationType.CAPTURED_IMAGE)
        picturedFragment.barcodeCameraView.handle(FrameHandlerResult.Success(BarcodeScanningResult(listOf(code))))
        // The picture is 16 bytes that decode to no image, with 0 as the second argument.
        picturedFragment.barcodeCameraPresenter.pageSnapped(ByteArray(16), 0)
        idle()
        assertEquals(Activity.RESULT_OK, shadowOf(pictured).resultCode)
        // The result is still OK, but the image path is absent.
        assertNull(shadowOf(pictured).resultIntent.getStringExtra(SCANNED_BARCODE_IMAGE_PATH_EXTRA))
    }

    /** The detector is the process's one: a screen without a filter reads the default formats again. */
    @Test
    fun screenWithoutAFilterReadsCode128AfterAQrOnlyScreen() {
        // The first screen limits the process-wide detector to QR codes.
        host(BarcodeScannerConfigurationParams.BARCODE_FORMATS_FILTER.key to arrayListOf(BarcodeFormat.QR_CODE))
        // The second screen comes without a filter.
        host()
        // A 400x100 Code 128 image is drawn cell by cell from ZXing's matrix.
        val code128 = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888).apply {
            val m = MultiFormatWriter().encode("gallero-128", com.google.zxing.BarcodeFormat.CODE_128, 400, 100)
            for (y in 0 until 100) for (x in 0 until 400) setPixel(x, y, if (m[x, y]) Color.BLACK else Color.WHITE)
        }

        // Behind the licence check: the detector's engine, as the detector calls it.
        val engine = DefaultGalleroBarcodeDetector::class.java.getDeclaredField("barCodeScanner").apply { isAccessible = true }
            .get(GalleroSDK(RuntimeEnvironment.getApplication()).barcodeDetector()) as BarCodeScanner
        // Code 128 decodes, so the QR-only filter of the first screen did not stay.
        assertEquals(listOf("gallero-128"), engine.detectAndDecodeBitmap(code128, 0)!!.detectedBarCodes.map { it.rawString })
    }

    @Test
    fun autoCancelTimeoutFromCameraOpenEndsScanning() {
        // From here, Rx timers on the computation scheduler run only when this scheduler's clock
        // is advanced.
        val time = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { time }
        // The camera permission and a back camera let the view open the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        // The timeout is 30 seconds.
        val (host, fragment) = host(BarcodeScannerConfigurationParams.AUTO_CANCEL_TIMEOUT.key to 30)
        val cameraView = fragment.barcodeCameraView.findViewById<GalleroCameraView>(R.id.galleroCameraView).getChildAt(0) as CameraView
        (cameraView.getChildAt(0) as TextureView).surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(false), 300, 400)
        // The camera opens here, and the timeout counts from this point.
        idle()

        // At one second short of the timeout, the screen is still running.
        time.advanceTimeBy(29, TimeUnit.SECONDS)
        assertFalse(host.isFinishing)
        time.advanceTimeBy(1, TimeUnit.SECONDS)
        // idle lets the main-thread work that follows the timer run.
        idle()
        assertTrue(host.isFinishing)
        assertEquals(RESULT_SNAPPING_TIMEOUT, shadowOf(host).resultCode)
    }

    /**
     * Each call builds a batch list in a fresh host. Its listener records the texts of deleted
     * codes and delegates every other call to the NULL listener.
     */
    private fun batchList(deleted: MutableList<String>): BatchBarcodeListView {
        val activity = Robolectric.buildActivity(Host::class.java).setup().get()
        val list = BatchBarcodeListView(activity, Robolectric.buildAttributeSet().build())
        activity.setContentView(list)
        list.setListener(object : IBatchBarcodeListView.Listener by IBatchBarcodeListView.Listener.NULL {
            override fun deleteScannedBarcode(barcodeItem: BarcodeItem) { deleted += barcodeItem.text }
        })
        return list
    }

    private fun swipe(list: BatchBarcodeListView, position: Int) {
        val recycler = list.findViewById<RecyclerView>(R.id.batch_barcode_vertical_recycler_view)
        // The ItemTouchHelper's private callback is taken out of the first item decoration, and
        // onSwiped is called on it directly, as a finished left swipe would.
        val swipe = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
            .get(recycler.getItemDecorationAt(0)) as ItemTouchHelper.Callback
        swipe.onSwiped(recycler.findViewHolderForAdapterPosition(position)!!, ItemTouchHelper.LEFT)
    }

    /**
     * These are copies of the shared item that differ only in text.
     */
    private fun codes(vararg texts: String) = texts.map { code.copy(text = it) }

    @Test
    fun batchListShowsNewestFirstAndReportsASwipeDelete() {
        val deleted = mutableListOf<String>()
        val list = batchList(deleted)
        // The state wraps a BehaviorProcessor, which hands its current list to a subscriber as
        // soon as it subscribes.
        list.updateState(IBatchBarcodeListView.State(BehaviorProcessor.createDefault(codes("first", "second", "third"))))
        idle()

        val recycler = list.findViewById<RecyclerView>(R.id.batch_barcode_vertical_recycler_view)
        // The rows show the newest code first, the reverse of the input order.
        assertEquals(listOf("third", "second", "first"),
            (0 until recycler.childCount).map { recycler.getChildAt(it).findViewById<TextView>(R.id.gallero_barcode_title).text.toString() })
        // The count label uses the plural for three.
        assertEquals("3 codes", list.findViewById<TextView>(R.id.batch_barcode_codes_count).text.toString())

        // Position 1 is the second row, which shows "second".
        swipe(list, 1)
        assertEquals(listOf("second"), deleted)
    }

    @Test
    fun batchListSwipesTheShownRowAndFollowsOnlyItsLastState() {
        val deleted = mutableListOf<String>()
        val list = batchList(deleted)
        val barcodes = BehaviorProcessor.createDefault(codes("first", "second", "third"))
        list.updateState(IBatchBarcodeListView.State(barcodes))
        idle()

        // A new code arrives; the row is swiped before the list's diff is applied.
        barcodes.onNext(codes("first", "second", "third", "fourth"))
        // A single main-looper task runs instead of a full idle, so the swipe meets the list as
        // that one step leaves it.
        shadowOf(Looper.getMainLooper()).runOneTask()
        swipe(list, 1)
        // The swipe deletes the row as shown. In the new list, newest first, position 1 would hold
        // "third".
        assertEquals(listOf("second"), deleted)

        // A new state with another processor replaces the old one.
        list.updateState(IBatchBarcodeListView.State(BehaviorProcessor.createDefault(codes("other"))))
        idle()
        // This later emission of the replaced processor is not followed, and the count still shows
        // 1 code.
        barcodes.onNext(emptyList())
        idle()
        assertEquals("1 code", list.findViewById<TextView>(R.id.batch_barcode_codes_count).text.toString())
    }
}
