package io.gallero.example

import android.app.Activity
import android.os.Looper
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
class Start {

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        println(activity.statusView.text)
        val layout = activity.statusView.parent as LinearLayout
        for (i in 0 until layout.childCount) {
            val button = layout.getChildAt(i) as? Button ?: continue
            button.performClick()
            val started = shadowOf(activity).nextStartedActivityForResult
            @Suppress("UNCHECKED_CAST")
            val screenClass = Class.forName(started.intent.component!!.className) as Class<Activity>
            val screen = Robolectric.buildActivity(screenClass, started.intent).setup()
            shadowOf(Looper.getMainLooper()).idle()
            val shadow = shadowOf(screen.get())
            shadowOf(activity).receiveResult(started.intent, shadow.resultCode, shadow.resultIntent)
            println(activity.resultView.text)
            screen.destroy()
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(Start::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
