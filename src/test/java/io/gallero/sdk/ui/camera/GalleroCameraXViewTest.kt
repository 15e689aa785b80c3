package io.gallero.sdk.ui.camera

import android.graphics.BitmapFactory
import android.graphics.PointF
import android.os.Looper
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import io.gallero.sdk.base.R
import io.gallero.sdk.camera.BasePictureCallback
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraStateCallback
import io.gallero.sdk.camera.CameraTakePictureCallback
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.testing.NativeLibraries
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplay
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * A GalleroCameraXView in an AppCompatActivity, with the CameraX stand-in as the device (back
 * camera mounted at 90 degrees). The licence stand-in refuses, so captures start behind the check.
 */
@RunWith(RobolectricTestRunner::class)
class GalleroCameraXViewTest {
    private val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
    private lateinit var view: GalleroCameraXView
    private var opened = false

    @Before
    fun setUp() {
        NativeLibraries.load()
        SapSingleton.initializeSapManager(RuntimeEnvironment.getApplication())
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        val activity = controller.setup().get()
        view = GalleroCameraXView(activity, Robolectric.buildAttributeSet().build())
        view.setCameraOpenCallback { opened = true }
        activity.setContentView(view, ViewGroup.LayoutParams(300, 400))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lets the camera run until a value that [accept]s arrives. */
    private fun <T> await(queue: LinkedBlockingQueue<T>, accept: (T) -> Boolean = { true }): T {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40))
            queue.poll(50, TimeUnit.MILLISECONDS)?.takeIf(accept)?.let { return it }
        }
        fail("nothing arrived")
        throw AssertionError()
    }

    @Test
    fun boundViewGivesFramesWithTheDisplayRotationWhileTheActivityRuns() {
        assertTrue(opened)
        val frames = LinkedBlockingQueue<FrameHandler.Frame>()
        view.addFrameHandler(object : FrameHandler {
            override fun handleFrame(previewFrame: FrameHandler.Frame) = frames.add(previewFrame).let { false }
        })
        val first = await(frames)
        assertEquals(listOf(400, 300, 90), listOf(first.width, first.height, first.frameOrientation))

        // Turning the display turns the analysed frames with it.
        ShadowDisplay.getDefaultDisplay().let { shadowOf(it).setRotation(Surface.ROTATION_90) }
        await(frames) { it.frameOrientation == 0 }

        val paused = LinkedBlockingQueue<Boolean>()
        view.addCameraStateCallback(object : CameraStateCallback {
            override fun onResume() = Unit
            override fun onPause() { paused.add(true) }
        })
        controller.pause().stop()
        assertEquals(true, paused.poll())
    }

    @Test
    fun handlerAddedWhileAFrameIsHandledGetsTheNextFrames() {
        val handling = LinkedBlockingQueue<Boolean>()
        val added = CountDownLatch(1)
        view.addFrameHandler(object : FrameHandler {
            override fun handleFrame(previewFrame: FrameHandler.Frame): Boolean {
                handling.add(true)
                added.await(5, TimeUnit.SECONDS)
                return false
            }
        })
        view.addFrameHandler(object : FrameHandler {
            override fun handleFrame(previewFrame: FrameHandler.Frame) = false
        })
        await(handling)

        val frames = LinkedBlockingQueue<FrameHandler.Frame>()
        view.addFrameHandler(object : FrameHandler {
            override fun handleFrame(previewFrame: FrameHandler.Frame) = frames.add(previewFrame).let { false }
        })
        added.countDown()

        await(frames)
    }

    @Test
    fun frontCameraPreviewIsMirroredWithinTheView() {
        val front = GalleroCameraXView(controller.get(), Robolectric.buildAttributeSet().build())
        front.setCameraModule(CameraModule.FRONT)
        controller.get().setContentView(front, ViewGroup.LayoutParams(300, 400))
        shadowOf(Looper.getMainLooper()).idle()

        // The 400x300 stream shows in the 300 px wide view; its left and right edges swap.
        val textureView = front.findViewById<ViewGroup>(R.id.camera_preview_view).getChildAt(0) as TextureView
        val edges = floatArrayOf(0f, 0f, 300f, 0f)
        textureView.getTransform(null).mapPoints(edges)
        assertEquals(listOf(300f, 0f, 0f, 0f), edges.toList())
    }

    @Test
    fun captureReachesThePictureCallbacksButARefusedLicenceCancelsTakePicture() {
        val pictures = LinkedBlockingQueue<Pair<ByteArray, Int>>()
        var cancelled = 0
        view.addPictureCallback(object : BasePictureCallback {
            override fun onPictureTakenInternal(image: ByteArray, imageOrientation: Int, finderRect: List<PointF>) {
                pictures.add(image to imageOrientation)
            }
        })
        view.addTakePictureCallback(object : CameraTakePictureCallback {
            override fun onTakePictureCancelled() { cancelled++ }
        })
        view.takePicture(false)
        assertEquals(1, cancelled)

        // What takePicture runs after a passed check.
        GalleroCameraXView::class.java.getDeclaredMethod("capturePhoto").apply { isAccessible = true }.invoke(view)
        val (jpeg, rotation) = await(pictures)
        assertEquals(90, rotation)
        val bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
        assertEquals(640 to 480, bitmap.width to bitmap.height)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.flashView).visibility)
        assertTrue(pictures.isEmpty())
    }
}
