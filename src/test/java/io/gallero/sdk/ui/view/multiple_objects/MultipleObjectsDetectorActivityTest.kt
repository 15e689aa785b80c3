package io.gallero.sdk.ui.view.multiple_objects

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.hardware.Camera
import android.os.Looper
import android.widget.TextView
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.persistence.PageFileStorage.PageFileType
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.testing.NativeLibraries
import io.gallero.sdk.ui.multipleobjects.R
import io.gallero.sdk.ui.view.multiple_objects.configuration.MultipleObjectsDetectorConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
 * The screen as an app starts it, camera permission granted. The licence stand-in refuses, so
 * pictures are handed to what the camera's picture callback calls after the shutter's passed check.
 */
@RunWith(RobolectricTestRunner::class)
class MultipleObjectsDetectorActivityTest {

    private fun startScreen(configuration: MultipleObjectsDetectorConfiguration = MultipleObjectsDetectorConfiguration()): MultipleObjectsDetectorActivity {
        val application = RuntimeEnvironment.getApplication()
        NativeLibraries.load()
        SapSingleton.initializeSapManager(application)
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        val intent = MultipleObjectsDetectorActivity.newIntent(application, configuration)
        return Robolectric.buildActivity(MultipleObjectsDetectorActivity::class.java, intent).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }
    }

    private fun MultipleObjectsDetectorActivity.view() =
        (supportFragmentManager.fragments.single() as BaseMultipleObjectsDetectorFragment).multipleObjectsDetectorView

    @Test
    fun snappedPictureWithTwoObjectsGivesTwoPagesThatSaveReturns() {
        val activity = startScreen(MultipleObjectsDetectorConfiguration().apply { setPageCounterButtonTitle("%d objects") })
        // A white picture taken turned by 90 degrees, with a wide and a tall dark object.
        val picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.WHITE)
            val dark = Paint().apply { color = Color.DKGRAY }
            Canvas(this).run { drawRect(40f, 40f, 200f, 120f, dark); drawRect(260f, 100f, 340f, 260f, dark) }
        }
        val jpeg = ByteArrayOutputStream().also { picture.compress(Bitmap.CompressFormat.JPEG, 95, it) }.toByteArray()

        activity.view().listener.imageSnapped(jpeg, 90)
        val save = activity.view().findViewById<TextView>(R.id.saveBtn)
        val deadline = System.currentTimeMillis() + 10_000
        while (save.text != "2 objects") {
            assertTrue("no pages shown: ${save.text}", System.currentTimeMillis() < deadline)
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        save.performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val pages = MultipleObjectsDetectorActivity.parseActivityResult(shadowOf(activity).resultIntent)
        // Upright (300x400) the tall object comes first, top right; the wide one lies below.
        assertEquals(2, pages.size)
        val storage = GalleroSDK(activity).sdkComponent.providePageFileStorage()
        listOf(Triple(0.6f, 0.1f, 80 to 160), Triple(0.13f, 0.65f, 160 to 80)).zip(pages) { (x, y, size), page ->
            assertEquals(x, page.polygon[0].x, 0.03f)
            assertEquals(y, page.polygon[0].y, 0.03f)
            val document = BitmapFactory.decodeFile(File(storage.getImageURI(page.pageId, PageFileType.DOCUMENT).path!!).path)
            assertEquals(size.first.toFloat(), document.width.toFloat(), 10f)
            assertEquals(size.second.toFloat(), document.height.toFloat(), 10f)
            assertEquals(300, BitmapFactory.decodeFile(storage.getImageURI(page.pageId, PageFileType.ORIGINAL).path).width)
        }
    }

    @Test
    fun cancelEndsCanceledAndTheRefusedLicenceAtTheShutterEndsWith502() {
        val cancelled = startScreen()
        cancelled.view().findViewById<TextView>(R.id.cancelBtn).performClick()
        assertTrue(cancelled.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).resultCode)
        assertEquals(emptyList<Any>(), MultipleObjectsDetectorActivity.parseActivityResult(shadowOf(cancelled).resultIntent))

        val refused = startScreen()
        refused.view().findViewById<android.view.View>(R.id.shutterBtn).performClick()
        assertTrue(refused.isFinishing)
        assertEquals(MultipleObjectsDetectorActivity.RESULT_LICENSE_INVALID, shadowOf(refused).resultCode)
    }
}
