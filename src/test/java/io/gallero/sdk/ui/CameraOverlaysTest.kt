package io.gallero.sdk.ui

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.common.R
import io.gallero.sdk.contourdetector.ContourDetectorFrameHandler
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.ui.camera.ShutterButton
import io.gallero.sdk.ui.camera.ZoomFinderOverlayView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CameraOverlaysTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun polygonViewShowsTheTurnedPolygonOfADetectedFrame() {
        val polygonView = PolygonView(activity)
        activity.setContentView(polygonView, FrameLayout.LayoutParams(100, 200))
        val handler = ContourDetectorFrameHandler(ContourDetector())
        handler.addResultHandler(polygonView.contourDetectorResultHandler)
        // A bright box from 0.1 to 0.5 across and 0.2 to 0.6 down a dark 40x40 frame, which
        // shows turned by 90 degrees: 0.4 to 0.8 across and 0.1 to 0.5 down.
        val frame = ByteArray(40 * 40 * 3 / 2) { i -> if (i < 1600 && i % 40 in 4 until 20 && i / 40 in 8 until 24) 200.toByte() else 60 }

        handler.detect(FrameHandler.Frame(frame, 40, 40, 90, null, null, 0, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

        val bitmap = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888)
        polygonView.draw(Canvas(bitmap))
        assertEquals(Color.WHITE, bitmap.getPixel(60, 20))
        assertEquals(Color.WHITE, bitmap.getPixel(80, 60))
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(60, 60))
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(30, 40))
    }

    @Test
    fun zoomFinderWithoutFixedHeightLimitsZoomByTheExactHeightRatio() {
        val finder = ZoomFinderOverlayView(activity, null)
        finder.fixedFinderHeight = 0
        finder.zoomLevel = 10f
        // Default finder 600x100 px, 24 px padding: height allows (198 - 48) / 100 = 1.5.
        finder.measure(View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(198, View.MeasureSpec.EXACTLY))
        finder.layout(0, 0, 1500, 198)

        assertEquals(1.5f, finder.zoomLevel)
    }

    @Test
    fun shutterButtonStartsInItsAttributeModeAndSwitches() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.shutterButtonDefaultMode, "Manual")
            .addAttribute(R.attr.shutterButtonAutoOuterColor, "#FF0000").build()
        val button = ShutterButton(activity, attrs)
        val auto = button.findViewById<View>(R.id.takePictureAutoBtn)!!
        val manual = button.findViewById<View>(R.id.takePictureManualBtn)!!
        assertEquals(View.VISIBLE to View.GONE, manual.visibility to auto.visibility)
        assertEquals(Color.RED, (auto.background as GradientDrawable).color!!.defaultColor)

        button.showAutoButton()

        assertEquals(View.GONE to View.VISIBLE, manual.visibility to auto.visibility)
    }
}
