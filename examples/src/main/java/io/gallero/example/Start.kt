package io.gallero.example

import android.Manifest
import android.app.Activity
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCamera
import java.time.Duration
import android.content.Intent
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.io.PrintStream
import java.net.InetAddress
import java.net.InetSocketAddress
import android.widget.Button
import android.widget.LinearLayout
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.system.exitProcess

/**
 * Starts the example app on Robolectric, which plays the device: the app starts the SDK, the
 * activity shows the licence status, then each screen button is pressed, the screen runs, and
 * what it gives back is shown.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [Start.DeviceCamera::class])
class Start {

    /** The device's camera (Robolectric's), which remembers the one that shows a preview. */
    @Implements(Camera::class)
    class DeviceCamera : ShadowCamera() {
        /**
         * Robolectric fills this with the real Camera that this shadow stands for.
         */
        @RealObject
        private lateinit var camera: Camera

        @Implementation
        override fun startPreview() {
            super.startPreview()
            // Kept so that the test can feed preview frames to the camera that the screen opened.
            previewing = camera
        }

        companion object {
            /**
             * Static, because a shadow is made per camera and the test has no handle on it.
             */
            var previewing: Camera? = null
        }
    }

    /**
     * What the user and the device do on a screen: the camera is allowed and its preview shows,
     * a few blank frames arrive, and a screen that is still open after them is left with Back.
     */
    private fun runCamera(screen: Activity) {
        // Whatever a screen posts to the main thread runs only when the test idles this looper.
        val looper = shadowOf(Looper.getMainLooper())
        looper.idle()
        fun views(view: View): Sequence<View> =
            sequenceOf(view) + ((view as? ViewGroup)?.children?.flatMap { views(it) } ?: emptySequence())
        // Robolectric never creates a surface, so each TextureView is told by hand that a 480x640
        // one is available, and the screen can then start its preview.
        views(screen.window.decorView).filterIsInstance<TextureView>().forEach {
            it.surfaceTextureListener?.onSurfaceTextureAvailable(SurfaceTexture(false), 480, 640)
        }
        looper.idle()
        repeat(5) {
            if (screen.isFinishing) return
            // 640 * 480 * 3 / 2 = 460800 bytes, the size of one 640x480 YUV 4:2:0 frame.
            DeviceCamera.previewing?.let { shadowOf(it).invokePreviewCallback(ByteArray(640 * 480 * 3 / 2)) }
            // Work on other threads needs real time to run; looper time alone does not move it.
            Thread.sleep(200)
            looper.idleFor(Duration.ofMillis(500))
        }
        // Back ends a screen that found nothing in the blank frames, so every screen still hands
        // back a result.
        if (!screen.isFinishing) screen.onBackPressed()
        looper.idle()
    }

    @Test
    fun run() {
        // A server on this machine that answers the example's post.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // Echoes the request body, so the success message that is shown carries what was posted.
        server.createContext("/") { exchange ->
            val body = "received " + exchange.requestBody.readBytes().decodeToString()
            exchange.sendResponseHeaders(200, body.length.toLong())
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        server.start()
        val launch = Intent(RuntimeEnvironment.getApplication(), ExampleActivity::class.java)
            .putExtra("postUrl", "http://${server.address.address.hostAddress}:${server.address.port}/pages")
        // The device log, which the grab-logs plugin reads through logcat.
        ShadowLog.stream = PrintStream(File(System.getenv("LOGCAT_SOURCE")))
        // Granted beforehand, so the screens find the camera already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // One back camera at id 0, mounted at 90 degrees as on a phone held upright.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        val activity = Robolectric.buildActivity(ExampleActivity::class.java, launch).setup().get()
        println(activity.statusView.text)
        val layout = activity.statusView.parent as LinearLayout
        // Only buttons are pressed; the status and result text views are skipped.
        for (i in 0 until layout.childCount) {
            val button = layout.getChildAt(i) as? Button ?: continue
            button.performClick()
            if (button.text.startsWith("Cordova")) {
                val shown = activity.resultView.text
                // The plugin answers on another thread: the loop waits up to 100 × 50 ms = 5 s for
                // the text to change, idling the main looper so that show's post can run.
                repeat(100) { if (activity.resultView.text == shown) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() } }
                println(activity.resultView.text)
                // An activity that a plugin starts is only printed, not run, together with any
                // intent it wraps in EXTRA_INTENT.
                shadowOf(activity).nextStartedActivity?.let { println("  started: $it ${it.extras?.get(Intent.EXTRA_INTENT)}") }
                continue
            }
            val started = shadowOf(activity).nextStartedActivityForResult
            // Also logged as a plain start, which the Cordova buttons' check would print.
            shadowOf(activity).nextStartedActivity
            @Suppress("UNCHECKED_CAST")
            val screenClass = Class.forName(started.intent.component!!.className) as Class<Activity>
            // The screen is built from the very intent and request the example started.
            val screen = Robolectric.buildActivity(screenClass, started.intent).setup()
            runCamera(screen.get())
            val shadow = shadowOf(screen.get())
            // receiveResult does not reach onActivityResult on this Robolectric and SDK.
            shadowOf(activity).callOnActivityResult(started.requestCode, shadow.resultCode, shadow.resultIntent)
            // Cleared so that the next button sees only its own starts.
            shadowOf(activity).clearNextStartedActivities()
            println(activity.resultView.text)
            // Destroyed before the next screen starts, so that two screens never hold the camera
            // at once.
            screen.destroy()
        }
        server.stop(0)
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Lets the run start as a plain program; the exit code is 0 only when the test passed.
            val result = JUnitCore.runClasses(Start::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
