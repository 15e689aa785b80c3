/*
 * Applies a stored key-value map to a text data scanner screen. Camera and flash settings go to
 * the presenter and view, colors and titles go to child views looked up by id, and frame, language
 * and resolution limits go to the recognizer. setConfiguration must run first, because
 * applyConfigurationValue handles one parameter per call and reads that parameter's key from the
 * stored map. Each value is cast to the type its branch expects, so a value of the wrong type
 * throws ClassCastException.
 */
package io.gallero.sdk.ui.view.generictext.configuration

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.entity.Language
import io.gallero.sdk.generictext.GenericTextRecognizer
import io.gallero.sdk.generictext.ui.WordboxPreviewView
import io.gallero.sdk.ui.camera.ZoomFinderOverlayView
import io.gallero.sdk.ui.generictext.R
import io.gallero.sdk.ui.utils.CheckableImageButton
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.generictext.TextDataScannerPresenter
import io.gallero.sdk.ui.view.generictext.TextDataScannerView

class TextDataScannerConfigurationHelper {

    /**
     * Starts empty, so applying before setConfiguration changes nothing, except in the tool button
     * color branch, which falls back to resource defaults.
     */
    private var configuration = mapOf<String, Any>()

    fun setConfiguration(map: Map<String, Any>) {
        // Keeps the caller's map reference, so later changes to a mutable map passed here are seen
        // by later applyConfigurationValue calls.
        this.configuration = map
    }

    /**
     * Called once per parameter. Every branch except the tool button colors returns without effect
     * when the key is absent.
     */
    internal fun applyConfigurationValue(
        value: TextDataScannerConfigurationParams,
        presenter: TextDataScannerPresenter,
        view: TextDataScannerView,
        genericTextRecognizer: GenericTextRecognizer,
        context: Context
    ) {
        // Parameters not listed below fall into the empty else branch and are ignored.
        when (value) {
            TextDataScannerConfigurationParams.FLASH_ENABLED -> checkIfValuePresented(value) {
                presenter.setFlashEnabled(configuration[value.key] as Boolean)
            }
            TextDataScannerConfigurationParams.ORIENTATION_LOCK_MODE -> checkIfValuePresented(value) {
                view.cameraOrientationMode = configuration[value.key] as CameraOrientationMode
            }
            TextDataScannerConfigurationParams.CAMERA_MODULE -> checkIfValuePresented(value) {
                view.cameraModule = configuration[value.key] as CameraModule
            }
            TextDataScannerConfigurationParams.TOP_BAR_BACKGROUND_COLOR -> checkIfValuePresented(value) {
                val color = configuration[value.key] as Int
                (context as Activity).apply {
                    window?.apply {
                        // statusBarColor only takes effect when the window draws the system bar
                        // backgrounds, so this flag is added before the color is set.
                        addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                        statusBarColor = color

                        // Light status bar icons exist only from API 23. For example, white
                        // (luminance 1.0) sets the flag and gets dark icons, while black
                        // (luminance 0) leaves systemUiVisibility unchanged. Assigning the flag
                        // replaces every other visibility flag on the decor view.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ColorUtils.calculateLuminance(color) > 0.5)
                            decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    }
                }
                // The toolbar and the camera permission view share the status bar color.
                view.findViewById<Toolbar>(R.id.cameraTopToolbar).setBackgroundColor(color)
                view.findViewById<LinearLayout>(R.id.cameraPermissionView).setBackgroundColor(color)

            }
            // This branch has no presence check, and either key recomputes both colors. Each
            // missing key falls back to its color resource, so applying both parameters does the
            // same work twice.
            TextDataScannerConfigurationParams.TOP_BAR_BUTTONS_COLOR, TextDataScannerConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR -> {
                val toolButtonColor = if (configuration.containsKey(TextDataScannerConfigurationParams.TOP_BAR_BUTTONS_COLOR.key))
                    configuration[TextDataScannerConfigurationParams.TOP_BAR_BUTTONS_COLOR.key] as Int
                else
                    ContextCompat.getColor(context, R.color.gallero_sdk_colorAccent)

                val toolButtonColorInactive = if (configuration.containsKey(TextDataScannerConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR.key))
                    configuration[TextDataScannerConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR.key] as Int
                else
                    ContextCompat.getColor(context, R.color.gallero_sdk_camera_tool_button_color_inactive)

                // A ColorStateList picks the first row whose states match. A pressed button gets
                // the active color whether checked or not, a checked one gets the active color,
                // and an unchecked one gets the inactive color.
                val colorStateList = ColorStateList(
                    arrayOf(
                        intArrayOf(android.R.attr.state_pressed),
                        intArrayOf(android.R.attr.state_checked),
                        intArrayOf(-android.R.attr.state_checked)
                    ),
                    intArrayOf(
                        toolButtonColor,
                        toolButtonColor,
                        toolButtonColorInactive
                    )
                )

                // Flash
                view.findViewById<CheckableImageButton>(R.id.flash_icon).setColorFilter(colorStateList)

                // Cancel button
                view.findViewById<TextView>(R.id.cancelBtn).setTextColor(toolButtonColor)

                // The permission description uses the active color, not the inactive one.
                view.findViewById<TextView>(R.id.camera_permission_description).setTextColor(toolButtonColor)

//                Enable camera button
                view.findViewById<Button>(R.id.enableCameraBtn).setTextColor(toolButtonColor)

//                camera permission icon
                view.findViewById<ImageView>(R.id.camera_permission_icon).setColorFilter(toolButtonColor)
            }
            // The overlay color, line color and line width branches each look up the same finder
            // overlay view.
            TextDataScannerConfigurationParams.CAMERA_OVERLAY_COLOR -> checkIfValuePresented(value) {
                val finderOverlayView: ZoomFinderOverlayView = view.findViewById(R.id.finder_overlay)
                finderOverlayView.setOverlayColor(configuration[value.key] as Int)
            }
            TextDataScannerConfigurationParams.FINDER_LINE_COLOR -> checkIfValuePresented(value) {
                val finderOverlayView: ZoomFinderOverlayView =
                    view.findViewById(R.id.finder_overlay)
                finderOverlayView.setStrokeColor(configuration[value.key] as Int)
            }
            TextDataScannerConfigurationParams.FINDER_LINE_WIDTH -> checkIfValuePresented(value) {
                val finderOverlayView: ZoomFinderOverlayView =
                    view.findViewById(R.id.finder_overlay)
                // The width is passed on as the raw Int from the map, with no unit conversion
                // here.
                finderOverlayView.setStrokeWidth(configuration[value.key] as Int)
            }

            TextDataScannerConfigurationParams.CANCEL_BUTTON_TITLE -> checkIfValuePresented(value) {
                val cancelButton: TextView = view.findViewById(R.id.cancelBtn)
                cancelButton.text = configuration[value.key] as String
            }
            TextDataScannerConfigurationParams.ENABLE_CAMERA_EXPLANATION_TEXT -> checkIfValuePresented(value) {
                val permissionText: TextView = view.findViewById(R.id.camera_permission_description)
                permissionText.text = configuration[value.key] as String
            }
            TextDataScannerConfigurationParams.ENABLE_CAMERA_BUTTON_TITLE -> checkIfValuePresented(value) {
                val enableCameraBtn: Button = view.findViewById(R.id.enableCameraBtn)
                enableCameraBtn.text = configuration[value.key] as String
            }
            TextDataScannerConfigurationParams.WORDBOX_HIGHLIGHT_COLOR -> checkIfValuePresented(value) {
                val wordboxPreviewView: WordboxPreviewView = view.findViewById(R.id.wordbox_preview)
                wordboxPreviewView.setColor(configuration[value.key] as Int)
            }
            TextDataScannerConfigurationParams.WORDBOX_HIGHLIGHT_ENABLED -> checkIfValuePresented(value) {
                val wordboxPreviewView: WordboxPreviewView = view.findViewById(R.id.wordbox_preview)
                // false gives GONE rather than INVISIBLE, so the preview also stops taking layout
                // space.
                wordboxPreviewView.visibility = if (configuration[value.key] as Boolean) View.VISIBLE else View.GONE
            }
            // The Int is handed to the recognizer unchanged; this class checks no range.
            TextDataScannerConfigurationParams.MINIMUM_NUMBER_OF_REQUIRED_FRAMES_WITH_EQUAL_RECOGNITION_RESULT -> checkIfValuePresented(value) {
                genericTextRecognizer.setMinimumNumberOfRequiredFramesWithEqualRecognitionResult(configuration[value.key] as Int)
            }
            TextDataScannerConfigurationParams.MAXIMUM_NUMBER_OF_ACCUMULATED_FRAMES -> checkIfValuePresented(value) {
                genericTextRecognizer.setMaximumNumberOfAccumulatedFrames(configuration[value.key] as Int)
            }
            TextDataScannerConfigurationParams.SUPPORTED_LANGUAGES -> checkIfValuePresented(value) {
                // The value must be an Array<String>; a List fails the cast. Each tag goes through
                // languageByTessTag, and a null result makes !! throw NullPointerException.
                // Converting to a set drops duplicates, so two equal tags yield one language.
                val languages = (configuration[value.key] as Array<String>).map { Language.languageByTessTag(it)!! }.toSet()
                genericTextRecognizer.setSupportedLanguages(languages)
            }
            TextDataScannerConfigurationParams.OCR_RESOLUTION_LIMIT -> checkIfValuePresented(value) {
                genericTextRecognizer.setOcrResolutionLimit(configuration[value.key] as Int)
            }
            // One flag sets all-caps on both the enable camera button and the cancel button.
            TextDataScannerConfigurationParams.USE_BUTTONS_ALL_CAPS -> checkIfValuePresented(value) {
                val useAllCaps = configuration[value.key] as Boolean
                view.findViewById<Button>(R.id.enableCameraBtn).setAllCaps(useAllCaps)
                view.findViewById<TextView>(R.id.cancelBtn).setAllCaps(useAllCaps)
            }
            else -> {}
        }
    }

    /**
     * Resolves a theme attribute to a color resource id, then to a color. If the attribute
     * resolves to nothing, getResourceId returns the default 0 and ContextCompat.getColor fails on
     * that id.
     */
    private fun getColor(context: Context, @AttrRes colorRes: Int): Int {
        var typedArray: TypedArray? = null
        try {
            typedArray = context.obtainStyledAttributes(intArrayOf(colorRes))
            return ContextCompat.getColor(context, typedArray.getResourceId(0, 0))
        } finally {
            // The finally block recycles the TypedArray even when the color lookup throws. It
            // stays null if obtainStyledAttributes itself threw.
            typedArray?.recycle()
        }
    }

    // Runs the block only if the configuration contains the value's key; returns true in that case, null otherwise
    private fun checkIfValuePresented(value: TextDataScannerConfigurationParams, block: (Any) -> Unit): Boolean? {
        // The block receives the Boolean true, not the configured value, so each block reads the
        // map itself. Callers ignore the return value.
        return configuration.containsKey(value.key)
            .takeIf { it }?.also { block(it) }
    }

}
