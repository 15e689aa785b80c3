/*
 * Hosts the camera view in an activity over Robolectric's shadow camera and drives preview frames,
 * picture taking, focus and pause by hand. setUp registers the camera, lays the view out under a
 * finder overlay, resumes it and fires the texture callback so the camera opens and previews.
 * Tests then push frames through the shadow and idle the main looper so posted work runs. Private
 * fields are set by reflection to reach the focus paths that normally follow a passed check.
 */
package io.gallero.sdk.camera

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Looper
import android.view.MotionEvent
import android.view.TextureView
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import com.commonsware.cwac.camera.PictureTransaction
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.base.R
import io.gallero.sdk.contourdetector.ContourDetectorFrameHandler
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.testing.NativeLibraries
import io.gallero.sdk.ui.camera.FinderOverlayView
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
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * A GalleroCameraView hosted in an Activity, with Robolectric's camera as the device (back camera,
 * mounted at 90 degrees, 640x480 preview). The licence stand-in refuses, so the tests drive what
 * runs after a passed check: frame handlers and the camera view's own picture call.
 */
@RunWith(RobolectricTestRunner::class)
class GalleroCameraViewTest {
    private lateinit var galleroCameraView: GalleroCameraView
    /**
     * This is the inner camera view, the first child of the hosting view, whose texture view and
     * camera the tests drive.
     */
    private lateinit var cameraView: CameraView
    /**
     * It is read after the texture callback, and the !! in setUp fails the test if no camera was
     * opened.
     */
    private lateinit var camera: Camera
    /**
     * The buffer is sized for one 640x480 NV21 frame: 640 * 480 * 3 / 2 = 460800 bytes.
     */
    private val frame = ByteArray(640 * 480 * 3 / 2)

    @Before
    fun setUp() {
        NativeLibraries.load()
        SapSingleton.initializeSapManager(RuntimeEnvironment.getApplication())
        // Camera id 0 faces back with sensor orientation 90, the value that frames and pictures
        // later report.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        // setup() takes the activity through create, start and resume so the view can attach to a
        // live window.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity)
        galleroCameraView = GalleroCameraView(activity)
        container.addView(galleroCameraView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        // A 150x100 finder in the middle of a 300x400 container that shows the turned 480x640 preview.
        container.addView(FinderOverlayView(activity, null).apply {
            id = R.id.finder_overlay
            fixedFinderWidth = 150
            fixedFinderHeight = 100
        }, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        // The content is 300x400, the same size the texture callback reports below.
        activity.setContentView(container, FrameLayout.LayoutParams(300, 400))
        cameraView = galleroCameraView.getChildAt(0) as CameraView
        // The view is resumed first, and the surface callback and an idled main looper follow
        // before the camera is read.
        galleroCameraView.onResume()
        (cameraView.getChildAt(0) as TextureView).surfaceTextureListener!!
            .onSurfaceTextureAvailable(SurfaceTexture(false), 300, 400)
        // This runs the work posted to the main looper, after which the camera is read.
        shadowOf(Looper.getMainLooper()).idle()
        camera = cameraView.camera!!
    }

    /** Feeds one preview frame and waits until its buffer is back with the camera. */
    private fun feedFrame() {
        // This is the count of buffers handed back to the camera so far. A rise in it marks the
        // fed frame as processed.
        val buffers = shadowOf(camera).addedCallbackBuffers.size
        // The wait below polls because frame processing is not assumed to have finished when this
        // call returns.
        shadowOf(camera).invokePreviewCallback(frame)
        // The loop allows five seconds at most before the assertion fails the test.
        val deadline = System.currentTimeMillis() + 5000
        while (shadowOf(camera).addedCallbackBuffers.size == buffers) {
            assertTrue("frame was not recycled", System.currentTimeMillis() < deadline)
            Thread.sleep(5)
            // The main looper is idled on each pass so work posted there can run while the loop
            // waits.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun hostedViewShowsThePreviewAndFramesReachTheContourHandler() {
        // After setUp the view is on screen and the shadow camera reports a running preview.
        assertTrue(galleroCameraView.isShown)
        assertTrue(shadowOf(camera).isPreviewing)
        val results = LinkedBlockingQueue<Any>()
        // A contour handler is attached to the view, and every result it produces is collected in
        // the queue.
        ContourDetectorFrameHandler.attach(galleroCameraView, ContourDetector())
            .addResultHandler { results.add(it); false }

        // A single frame is enough for one result.
        shadowOf(camera).invokePreviewCallback(frame)

        // The licence stand-in refuses, so the handler reports a licence error for the frame.
        val result = results.poll(5, TimeUnit.SECONDS) as FrameHandlerResult.Failure<*>
        assertTrue(result.error is SdkLicenseError)
    }

    @Test
    fun framesReachHandlersInOrderAndKeepComingAfterOneStopsAFrame() {
        val calls = CopyOnWriteArrayList<String>()
        // Each handler records its name and returns stop, where true keeps the frame from reaching
        // later handlers.
        fun handler(name: String, stop: Boolean) = object : FrameHandler {
            override fun handleFrame(previewFrame: FrameHandler.Frame): Boolean { calls += name; return stop }
        }
        // Handlers are added in this order, which the recorded calls must follow.
        galleroCameraView.addFrameHandler(handler("first", false))
        galleroCameraView.addFrameHandler(handler("stopper", true))
        galleroCameraView.addFrameHandler(handler("after stopper", false))

        // Two frames are fed, each waited out, so the calls for both are in the list.
        feedFrame()
        feedFrame()

        // "after stopper" never runs, yet the second frame starts again at "first", so a stop
        // affects only its own frame.
        assertEquals(listOf("first", "stopper", "first", "stopper"), calls)
    }

    @Test
    fun finderMapsIntoFramePixelsAndGoesWithTheTakenPicture() {
        val frames = LinkedBlockingQueue<FrameHandler.Frame>()
        galleroCameraView.addFrameHandler(object : FrameHandler {
            // Every frame is queued, and the handler returns false so the frame goes on to later
            // handlers.
            override fun handleFrame(previewFrame: FrameHandler.Frame) = frames.add(previewFrame).let { false }
        })
        feedFrame()
        val mapped = frames.poll(5, TimeUnit.SECONDS)!!
        // The frame carries the camera's 90-degree mounting.
        assertEquals(90, mapped.frameOrientation)
        // Finder (75, 150)-(225, 250) of 300x400 is a quarter to three quarters across, 0.375 to
        // 0.625 down the turned 480x640 frame.
        assertEquals(Rect(120, 240, 360, 400), mapped.finderRect)

        val pictures = mutableListOf<Pair<Int, List<PointF>>>()
        // The callback records the orientation and the finder corners that each picture comes
        // with.
        galleroCameraView.addPictureCallback(object : BasePictureCallback {
            override fun onPictureTakenInternal(image: ByteArray, imageOrientation: Int, finderRect: List<PointF>) {
                pictures += imageOrientation to finderRect
            }
        })
        // The single-shot picture is taken straight through the inner camera view, not through the
        // licence-checked call of the hosting view.
        cameraView.takePicture(PictureTransaction(cameraView.cameraHost).needByteArray(true).useSingleShotMode(true))

        // One shot gives exactly one callback, already delivered when takePicture returns.
        assertEquals(1, pictures.size)
        assertEquals(90, pictures[0].first)
        // The corners run clockwise from top-left as fractions of the view. Across, they go from
        // 75/300 = 0.25 to 225/300 = 0.75; down, from 150/400 = 0.375 to 250/400 = 0.625.
        assertEquals(listOf(0.25f to 0.375f, 0.75f to 0.375f, 0.75f to 0.625f, 0.25f to 0.625f),
            pictures[0].second.map { it.x to it.y })
    }

    /** What takePicture(true) runs after a passed check: the shot waits until the camera has focused. */
    @Test
    fun focusFirstPictureIsTakenOnceTheCameraHasFocused() {
        // The private active flag and a pending shot are set directly, the state that
        // takePicture(true) leaves after its check.
        GalleroCameraView::class.java.getDeclaredField("active").apply { isAccessible = true }.set(galleroCameraView, true)
        GalleroCameraView::class.java.getDeclaredField("state").apply { isAccessible = true }
            .set(galleroCameraView, GalleroCameraView.State.PENDING_SHOOT)
        val orientations = mutableListOf<Int>()
        galleroCameraView.addPictureCallback(object : BasePictureCallback {
            override fun onPictureTakenInternal(image: ByteArray, imageOrientation: Int, finderRect: List<PointF>) {
                orientations += imageOrientation
            }
        })

        // Focus is requested, and the shadow camera records the request once the main looper runs.
        galleroCameraView.autoFocus()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(camera).hasRequestedAutoFocus())
        // A successful focus with a shot pending starts the picture after
        // delayAfterFocusCompleteMs.
        shadowOf(camera).invokeAutoFocusCallback(true, camera)
        // The main looper's clock is advanced by that delay so the delayed shot runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(galleroCameraView.delayAfterFocusCompleteMs))

        // One picture arrives, carrying the mounting orientation.
        assertEquals(listOf(90), orientations)
    }

    @Test
    fun focusWithoutAPendingShotLeavesShotsAlone() {
        // The view is active, but state is left as constructed, so no shot is waiting.
        GalleroCameraView::class.java.getDeclaredField("active").apply { isAccessible = true }.set(galleroCameraView, true)
        val state = GalleroCameraView::class.java.getDeclaredField("state").apply { isAccessible = true }
        var cancelled = 0
        // Cancellations are counted, and focus must not cancel anything here.
        galleroCameraView.addTakePictureCallback(object : CameraTakePictureCallback {
            override fun onTakePictureCancelled() { cancelled++ }
        })

        galleroCameraView.autoFocus()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(camera).invokeAutoFocusCallback(true, camera)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(galleroCameraView.delayAfterFocusCompleteMs))
        // A successful focus with no pending shot takes nothing and cancels nothing.
        assertEquals(0, cancelled)

        // While a shot is taken, a focus request (this one within the minimum interval) completes at once.
        state.set(galleroCameraView, GalleroCameraView.State.SHOOTING)
        // This request comes right after the previous focus.
        galleroCameraView.autoFocus()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(galleroCameraView.delayAfterFocusCompleteMs))
        // The shot in progress keeps its state.
        assertEquals(GalleroCameraView.State.SHOOTING, state.get(galleroCameraView))
        assertEquals(0, cancelled)
    }

    @Test
    fun pauseDuringATouchFocusLeavesNoFocusResetBehind() {
        // A touch at the centre (150, 200) of the 300x400 view starts a touch focus.
        cameraView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150f, 200f, 0))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(camera).hasRequestedAutoFocus())

        // The view is paused before any focus result arrives, and five seconds of looper time then
        // let any delayed work run.
        galleroCameraView.onPause()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))

        // No focus result comes for the paused camera, so the square around the touch stays white.
        val bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)
        // The inner view is drawn into a bitmap of its own size.
        cameraView.draw(Canvas(bitmap))
        // The checked pixel is 75 px left of the touch point at the same height.
        assertEquals(Color.WHITE, bitmap.getPixel(75, 200))
    }

    @Test
    fun pauseReleasesTheCameraThatResumeOpenedUnderTheRefusedLicence() {
        // This pause follows the resume in setUp.
        galleroCameraView.onPause()

        // The shadow camera shows the camera released.
        assertTrue(shadowOf(camera).isReleased)
    }
}
