package io.gallero.sdk.ui.view.edit

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.gallero.sdk.R
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.ui.di.components.DaggerEditPolygonComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.NavigatorModule
import io.gallero.sdk.ui.utils.navigator.Navigable
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.utils.navigator.NodeNavigator
import io.gallero.sdk.ui.utils.navigator.Nodes.actionNode
import io.gallero.sdk.ui.utils.navigator.Nodes.anyOf
import io.gallero.sdk.ui.view.base.BaseFragment
import io.gallero.sdk.ui.view.base.configuration.OrientationMode
import io.gallero.sdk.ui.view.edit.EditPolygonPresenter.Companion.NAVIGATE_CANCEL_CROPPING
import io.gallero.sdk.ui.view.edit.EditPolygonPresenter.Companion.NAVIGATE_CANCEL_LICENSE_INVALID
import io.gallero.sdk.ui.view.edit.configuration.CroppingConfigurationParams
import io.gallero.sdk.ui.view.edit.configuration.CroppingConfigurationParams.*
import javax.inject.Inject

/** The cropping screen's fragment: injected by its component, applies the configuration, hosts the view. */
class EditPolygonFragment : BaseFragment(), Navigable {

    init {
        retainInstance = true
    }

    @Inject
    lateinit var editPolygonPresenter: EditPolygonPresenter

    lateinit var editPolygonView: EditPolygonView
    private lateinit var configuration: Bundle

    private val navigator = NodeNavigator<CroppingActivity>(listOf(
        actionNode({ it is EditPolygonPresenter.PageCropped }) { activity, event ->
            activity.finishWithResult(Activity.RESULT_OK, (event as EditPolygonPresenter.PageCropped).page)
        },
        actionNode(anyOf(listOf(NAVIGATE_CANCEL_CROPPING))) { activity, _ -> activity.finishWithResult(Activity.RESULT_CANCELED, null) },
        actionNode(anyOf(listOf(NAVIGATE_CANCEL_LICENSE_INVALID))) { activity, _ ->
            activity.finishWithResult(CroppingActivity.RESULT_LICENSE_INVALID, null)
        }
    ))

    override fun getNavigator(): Navigator = navigator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DaggerEditPolygonComponent.builder()
            .sDKUIComponent(getSDKUIComponent(SDKUIComponent::class.java))
            .navigatorModule(NavigatorModule(this))
            .build()
            .inject(this)
        configuration = arguments?.getBundle(CUSTOM_CONFIGURATION) ?: Bundle()
        editPolygonPresenter.page = configuration.getSerializable(PAGE.key) as Page
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        editPolygonView = inflater.inflate(R.layout.gallero_sdk_fragment_edit_polygon, container, false) as EditPolygonView
        applyConfiguration(editPolygonView)
        return editPolygonView
    }

    override fun onStart() {
        super.onStart()
        navigator.bind(requireActivity())
        editPolygonPresenter.resume(editPolygonView)
    }

    override fun onStop() {
        super.onStop()
        editPolygonPresenter.pause()
        navigator.unbind()
    }

    private fun applyConfiguration(view: EditPolygonView) {
        fun text(id: Int) = view.findViewById<TextView>(id)
        fun show(id: Int, hidden: Any) {
            view.findViewById<View>(id).visibility = if (hidden as Boolean) View.GONE else View.VISIBLE
        }
        val image = view.findViewById<EditPolygonImageView>(R.id.editPolygonImage)
        for (param in CroppingConfigurationParams.values()) {
            val value = configuration.getSerializable(param.key) ?: continue
            when (param) {
                PAGE -> Unit
                ORIENTATION_LOCK_MODE -> activity?.requestedOrientation = when (value as OrientationMode) {
                    OrientationMode.PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    OrientationMode.LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    OrientationMode.NONE -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                }
                POLYGON_COLOR -> image.setPolygonColor(value as Int)
                POLYGON_COLOR_MAGNETIC -> image.setMagneticColor(value as Int)
                POLYGON_LINE_WIDTH -> image.setStrokeWidth(value as Int)
                TOP_BAR_BACKGROUND_COLOR -> view.findViewById<View>(R.id.cropTopBar).setBackgroundColor(value as Int)
                TOP_BAR_BUTTONS_COLOR -> listOf(R.id.cancelBtn, R.id.doneBtn).forEach { text(it).setTextColor(value as Int) }
                BOTTOM_BAR_BACKGROUND_COLOR -> view.findViewById<View>(R.id.cropBottomBar).setBackgroundColor(value as Int)
                BOTTOM_BAR_BUTTONS_COLOR -> listOf(R.id.rotateBtn, R.id.detectResetBtn).forEach { text(it).setTextColor(value as Int) }
                BACKGROUND_COLOR -> image.setBackgroundColor(value as Int)
                CANCEL_BUTTON_TITLE -> text(R.id.cancelBtn).text = value as String
                ROTATE_BUTTON_TITLE -> text(R.id.rotateBtn).text = value as String
                RESET_BUTTON_TITLE -> view.resetButtonTitle = value as String
                DETECT_BUTTON_TITLE -> view.detectButtonTitle = value as String
                ROTATE_BUTTON_HIDDEN -> show(R.id.rotateBtn, value)
                DETECT_RESET_BUTTON_HIDDEN -> show(R.id.detectResetBtn, value)
                DONE_BUTTON_TITLE -> text(R.id.doneBtn).text = value as String
                HINT_TITLE -> text(R.id.cropHint).text = value as String
                HINT_TITLE_COLOR -> text(R.id.cropHint).setTextColor(value as Int)
                USE_BUTTONS_ALL_CAPS -> listOf(R.id.cancelBtn, R.id.doneBtn, R.id.rotateBtn, R.id.detectResetBtn)
                    .forEach { text(it).isAllCaps = value as Boolean }
            }
        }
    }

    companion object {
        const val CUSTOM_CONFIGURATION = "CUSTOM_CONFIGURATION"
    }
}
