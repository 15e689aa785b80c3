package io.gallero.sdk.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.TextView
import io.gallero.sdk.ui.base.R
import io.gallero.sdk.ui.utils.navigator.NodeNavigator
import io.gallero.sdk.ui.utils.navigator.Nodes.actionNode
import io.gallero.sdk.ui.utils.navigator.Nodes.anyOf
import io.gallero.sdk.ui.view.widget.ToastView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SharedUiTest {

    data class Scanned(val code: String)

    @Test
    fun toastViewShowsItsTextWithTheConfiguredColoursThenHides() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.toast_text_background, "#FF0000FF")
            .addAttribute(R.attr.toast_text_color, "#FFFF0000")
            .build()
        val toast = ToastView(activity, attrs)
        activity.setContentView(toast)

        toast.showToast("Hold still", ToastView.Duration.SHORT)
        toast.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        toast.layout(0, 0, 300, 100)
        val bitmap = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888)
        toast.draw(Canvas(bitmap))
        val text = toast.findViewById<TextView>(R.id.gallero_sdk_view_toast_text)

        assertEquals(View.VISIBLE, toast.visibility)
        assertEquals("Hold still", text.text.toString())
        assertEquals(Color.RED, text.currentTextColor)
        // Inside the text's left padding: the tinted hint background.
        assertEquals(Color.BLUE, bitmap.getPixel(text.left + 4, text.top + text.height / 2))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ToastView.DURATION_SHORT))
        assertEquals(View.GONE, toast.visibility)
    }

    @Test
    fun nodeNavigatorTurnsEventsIntoTheActivityCallsTheyNameOnTheMainThread() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val navigator = NodeNavigator<Activity>(listOf(
            actionNode(anyOf(listOf("NAVIGATE_CANCEL_SNAPPING"))) { host, _ -> host.finish() },
            actionNode({ it is Scanned }) { host, event ->
                host.setResult(Activity.RESULT_OK, Intent().putExtra("code", (event as Scanned).code))
            }
        ))

        assertTrue(navigator.navigate("NAVIGATE_CANCEL_SNAPPING"))
        assertFalse(activity.isFinishing) // not bound yet: dropped
        navigator.bind(activity)
        assertFalse(navigator.navigate("NAVIGATE_SOMEWHERE_ELSE"))

        // A frame handler's thread: the call waits for the main thread.
        Thread { navigator.navigate(Scanned("P<UTO")) }.apply { start(); join() }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("P<UTO", shadowOf(activity).resultIntent.getStringExtra("code"))

        navigator.navigate("NAVIGATE_CANCEL_SNAPPING")
        assertTrue(activity.isFinishing)
    }
}
