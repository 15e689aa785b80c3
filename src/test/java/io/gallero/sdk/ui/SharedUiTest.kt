package io.gallero.sdk.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.ui.base.R
import io.gallero.sdk.ui.di.HasComponent
import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.RXModule
import io.gallero.sdk.ui.utils.navigator.NodeNavigator
import io.gallero.sdk.ui.utils.navigator.Nodes.actionNode
import io.gallero.sdk.ui.utils.navigator.Nodes.anyOf
import io.gallero.sdk.ui.view.base.BaseFragment
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import io.gallero.sdk.ui.view.widget.ToastView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SharedUiTest {

    class HostActivity : FragmentActivity(), HasComponent<SDKUIComponent> {
        private val sdkUIComponent: SDKUIComponent by lazy {
            DaggerSDKUIComponent.builder().rXModule(RXModule()).sdkComponent(GalleroSDK(application).sdkComponent).build()
        }

        override fun getComponent(): SDKUIComponent = sdkUIComponent
    }

    class ScreenFragment : BaseFragment() {
        lateinit var component: SDKUIComponent

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            component = getSDKUIComponent(SDKUIComponent::class.java)
        }
    }

    data class Scanned(val code: String)

    @Test
    fun screenFragmentGetsTheComponentOfItsActivityOnTheSdkGraph() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val fragment = ScreenFragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "screen").commitNow()

        assertSame(activity.component, fragment.component)
        // The UI name differs from the SDK's; both give the process's one storage.
        assertSame(GalleroSDK(activity).sdkComponent.providePageFileStorage(), fragment.component.pageFileStorage())
    }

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

    @Test
    fun cameraPermissionCheckReportsGrantedAndDeniedOnEachSubscription() {
        val application = RuntimeEnvironment.getApplication()
        val check = CheckCameraPermissionUseCase(application).checkCameraPermission()

        shadowOf(application).denyPermissions(Manifest.permission.CAMERA)
        assertEquals(false, check.blockingFirst())
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA)
        assertEquals(true, check.blockingFirst())
    }
}
