/*
 * Applies a barcode scanner configuration, held as a map from parameter keys to untyped values,
 * onto the scanner's presenter and view. A caller first stores the map with setConfiguration, then
 * calls applyConfigurationValue once per parameter. Each call looks up that parameter's key, casts
 * the value to the type the branch expects, and hands it to the presenter, to the view or to a
 * child view found by id. Only the success-beep flag is kept inside the helper, where
 * isPlaySuccessBeep reads it.
 */
package io.gallero.sdk.ui.view.barcode.configuration

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

import io.gallero.sdk.barcode.BarcodeDetectorType
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.GalleroCameraView
import io.gallero.sdk.ui.barcode.R
import io.gallero.sdk.ui.camera.FinderAspectRatio
import io.gallero.sdk.ui.camera.FinderOverlayView
import io.gallero.sdk.ui.utils.CheckableImageButton
import io.gallero.sdk.ui.view.barcode.BarcodeCameraPresenter
import io.gallero.sdk.ui.view.barcode.BarcodeCameraView
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode

import java.util.HashMap

class BarcodeCameraConfigurationHelper {

    /**
     * Starts empty, so applying any parameter before setConfiguration is called changes nothing,
     * except for the two top-bar button colour parameters.
     */
    private var barcodeCameraConfiguration: Map<String, Any> = HashMap()

    /**
     * Defaults to true and changes only when SUCCESS_BEEP_ENABLED is applied, so a map without
     * that key leaves the beep on.
     */
    private var playSuccessBeep: Boolean = true

    fun isPlaySuccessBeep(): Boolean {
        return playSuccessBeep
    }

    fun getConfiguration(): Map<String, Any> {
        return barcodeCameraConfiguration
    }

    /**
     * Stores the given map reference as is; nothing is applied until applyConfigurationValue is
     * called for each parameter.
     */
    fun setConfiguration(map: Map<String, Any>) {
        barcodeCameraConfiguration = map
    }

    /**
     * Dispatches on the parameter; most branches are wrapped in checkIfValuePresented, so a
     * missing key is a no-op, while a value of the wrong type makes the cast in that branch throw
     * ClassCastException.
     */
    fun applyConfigurationValue(
        value: BarcodeScannerConfigurationParams,
        barcodeCameraPresenter: BarcodeCameraPresenter,
        barcodeCameraView: BarcodeCameraView,
        context: Context
    ) {
        when (value) {
            BarcodeScannerConfigurationParams.FLASH_ENABLED -> {
                checkIfValuePresented(value) { barcodeCameraPresenter.setFlashEnabled(barcodeCameraConfiguration[value.key] as Boolean) }
            }
            BarcodeScannerConfigurationParams.SUCCESS_BEEP_ENABLED -> {
                checkIfValuePresented(value) { playSuccessBeep = barcodeCameraConfiguration[value.key] as Boolean }
            }
            BarcodeScannerConfigurationParams.BARCODE_FORMATS_FILTER -> {
                checkIfValuePresented(value) {
                    // The cast needs an actual ArrayList instance, so any other List
                    // implementation fails here; the element type is not checked at runtime.
                    barcodeCameraView.setBarcodeFormatsFilter(barcodeCameraConfiguration[value.key] as ArrayList<BarcodeFormat>)
                }
            }
            BarcodeScannerConfigurationParams.BARCODE_IMAGE_GENERATION_TYPE -> {
                checkIfValuePresented(value) {
                    // The same generation type is given to both the view and the presenter, so the
                    // two stay in step.
                    val barcodeGenerationType = (barcodeCameraConfiguration[value.key] as BarcodeImageGenerationType)
                    barcodeCameraView.setBarcodeImageGenerationType(barcodeGenerationType)
                    barcodeCameraPresenter.setBarcodeImageGenerationType(barcodeGenerationType)
                }
            }
            BarcodeScannerConfigurationParams.BARCODE_DETECTOR_TYPE -> {
                checkIfValuePresented(value) {
                    barcodeCameraView.setDetectorType(barcodeCameraConfiguration[value.key] as BarcodeDetectorType)
                }
            }
            BarcodeScannerConfigurationParams.ORIENTATION_LOCK_MODE -> {
                checkIfValuePresented(value) {
                    barcodeCameraView.setCameraOrientationMode(barcodeCameraConfiguration[value.key] as CameraOrientationMode)
                }
            }
            BarcodeScannerConfigurationParams.CAMERA_MODULE -> {
                checkIfValuePresented(value) {
                    barcodeCameraView.setCameraModule(barcodeCameraConfiguration[value.key] as CameraModule)
                }
            }

            // This branch skips the presence check and runs for either key. It resolves both
            // colours each time, falling back to resource colours, so applying one of the pair
            // restyles every button, and applying both repeats the same work.
            BarcodeScannerConfigurationParams.TOP_BAR_BUTTONS_COLOR, BarcodeScannerConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR -> {
                val buttonsColor = if (barcodeCameraConfiguration.containsKey(BarcodeScannerConfigurationParams.TOP_BAR_BUTTONS_COLOR.key)) {
                    barcodeCameraConfiguration[BarcodeScannerConfigurationParams.TOP_BAR_BUTTONS_COLOR.key] as Int
                } else {
                    ContextCompat.getColor(context, R.color.gallero_sdk_colorAccent)
                }

                val inactiveButtonsColor =
                    if (barcodeCameraConfiguration.containsKey(BarcodeScannerConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR.key)) {
                        barcodeCameraConfiguration[BarcodeScannerConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR.key] as Int
                    } else {
                        ContextCompat.getColor(context, R.color.gallero_sdk_camera_tool_button_color_inactive)
                    }

                // The first state that matches wins: a pressed button uses buttonsColor even when
                // unchecked, a checked button uses buttonsColor, and an unchecked, unpressed one
                // uses inactiveButtonsColor.
                val buttonsStateList =
                    ColorStateList(
                        arrayOf(
                            intArrayOf(android.R.attr.state_pressed),
                            intArrayOf(android.R.attr.state_checked),
                            intArrayOf(-android.R.attr.state_checked)
                        ),
                        intArrayOf(
                            buttonsColor,
                            buttonsColor,
                            inactiveButtonsColor
                        )
                    )
                // Only the flash icon gets the state list; the other views take the single active
                // colour, and the id lookups assume those views exist under barcodeCameraView.
                barcodeCameraView.findViewById<CheckableImageButton>(R.id.flash_icon).setColorFilter(buttonsStateList)
                barcodeCameraView.findViewById<TextView>(R.id.cancelBtn).setTextColor(buttonsColor)
                // camera permission view
                barcodeCameraView.findViewById<TextView>(R.id.camera_permission_description).setTextColor(buttonsColor)
                barcodeCameraView.findViewById<Button>(R.id.enableCameraBtn).setTextColor(buttonsColor)
                barcodeCameraView.findViewById<ImageView>(R.id.camera_permission_icon).setColorFilter(buttonsColor)
            }
            BarcodeScannerConfigurationParams.TOP_BAR_BACKGROUND_COLOR -> {
                checkIfValuePresented(value) {
                    val backgroundColor = barcodeCameraConfiguration[value.key] as Int
                    (context as Activity).window?.apply {
                        addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                        statusBarColor = backgroundColor
                    }
                    // Light-status-bar mode makes the status bar icons dark, and it exists only
                    // from API 23. For example, white has luminance 1.0 and sets the flag, while
                    // black at 0.0 does not. The flag is only ever added here and never cleared.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ColorUtils.calculateLuminance(backgroundColor) > 0.5) {
                        (context as Activity).window?.decorView?.apply { systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR }
                    }
                    // The top toolbar and the camera permission view get the same background as
                    // the status bar.
                    barcodeCameraView.findViewById<Toolbar>(R.id.cameraTopToolbar).setBackgroundColor(backgroundColor)
                    // camera permission view
                    barcodeCameraView.findViewById<LinearLayout>(R.id.cameraPermissionView).setBackgroundColor(backgroundColor)
                }
            }
            BarcodeScannerConfigurationParams.CAMERA_OVERLAY_COLOR -> {
                checkIfValuePresented(value) {
                    barcodeCameraView.findViewById<FinderOverlayView>(R.id.finder_overlay).setOverlayColor(barcodeCameraConfiguration[value.key] as Int)
                }
            }
            BarcodeScannerConfigurationParams.FINDER_LINE_COLOR -> {
                checkIfValuePresented(value) {
                    barcodeCameraView.findViewById<FinderOverlayView>(R.id.finder_overlay).setStrokeColor(barcodeCameraConfiguration[value.key] as Int)
                }
            }
            BarcodeScannerConfigurationParams.FINDER_TEXT_HINT_COLOR -> {
                checkIfValuePresented(value) {
                    barcodeCameraView.findViewById<TextView>(R.id.finder_description).setTextColor(barcodeCameraConfiguration[value.key] as Int)
                }
            }
            BarcodeScannerConfigurationParams.FINDER_TEXT_HINT -> {
                checkIfValuePresented(value) {
                    barcodeCameraView.findViewById<TextView>(R.id.finder_description).text = barcodeCameraConfiguration[value.key] as String
                }
            }
            BarcodeScannerConfigurationParams.FINDER_LINE_WIDTH -> {
                checkIfValuePresented(value) {
                    // The width is passed as an Int, so a Float or Double in the map fails the
                    // cast.
                    barcodeCameraView.findViewById<FinderOverlayView>(R.id.finder_overlay).setStrokeWidth(barcodeCameraConfiguration[value.key] as Int)
                }
            }
            BarcodeScannerConfigurationParams.CANCEL_BUTTON_TITLE -> {
                checkIfValuePresented(value) { barcodeCameraView.findViewById<TextView>(R.id.cancelBtn).text = barcodeCameraConfiguration[value.key] as String }
            }
            BarcodeScannerConfigurationParams.FINDER_ASPECT_RATIO -> {
                checkIfValuePresented(value) {
                    // Both fixed finder dimensions are zeroed before the aspect ratio is set, so
                    // the ratio is the finder's remaining size setting. The ratio is read through
                    // FINDER_ASPECT_RATIO.key, which in this branch is the same key as value.key.
                    barcodeCameraView.findViewById<FinderOverlayView>(R.id.finder_overlay).fixedFinderHeight = 0
                    barcodeCameraView.findViewById<FinderOverlayView>(R.id.finder_overlay).fixedFinderWidth = 0
                    barcodeCameraView.findViewById<FinderOverlayView>(R.id.finder_overlay).setRequiredAspectRatios(listOf((barcodeCameraConfiguration[BarcodeScannerConfigurationParams.FINDER_ASPECT_RATIO.key] as FinderAspectRatio)))
                }
            }
            BarcodeScannerConfigurationParams.DELAY_AFTER_FOCUS_COMPLETE_MS -> {
                checkIfValuePresented(value) {
                    // The value must be boxed as a Long; an Int stored under this key, such as 500
                    // instead of 500L, throws ClassCastException.
                    barcodeCameraView.findViewById<GalleroCameraView>(R.id.galleroCameraView).delayAfterFocusCompleteMs = (barcodeCameraConfiguration[value.key] as Long)
                }
            }
            BarcodeScannerConfigurationParams.ENABLE_CAMERA_EXPLANATION_TEXT -> {
                checkIfValuePresented(value) { barcodeCameraView.findViewById<TextView>(R.id.camera_permission_description).text = barcodeCameraConfiguration[value.key] as String }
            }
            BarcodeScannerConfigurationParams.ENABLE_CAMERA_BUTTON_TITLE -> {
                checkIfValuePresented(value) { barcodeCameraView.findViewById<Button>(R.id.enableCameraBtn).text = barcodeCameraConfiguration[value.key] as String }
            }
            BarcodeScannerConfigurationParams.AUTO_CANCEL_TIMEOUT -> {
                checkIfValuePresented(value) {
                    // Unlike the delay above, this timeout must be stored as an Int; it is
                    // forwarded to the presenter, which acts on it.
                    val autoCancelTimeout = barcodeCameraConfiguration[value.key] as Int
                    barcodeCameraPresenter.setAutoCancelTimeout(autoCancelTimeout)
                }
            }
            BarcodeScannerConfigurationParams.USE_BUTTONS_ALL_CAPS -> {
                checkIfValuePresented(value) {
                    val isUseButtonsCaps = barcodeCameraConfiguration[value.key] as Boolean
                    // Both the cancel button and the enable-camera button follow the same all-caps
                    // setting.
                    barcodeCameraView.findViewById<TextView>(R.id.cancelBtn).isAllCaps = isUseButtonsCaps
                    barcodeCameraView.findViewById<Button>(R.id.enableCameraBtn).isAllCaps = isUseButtonsCaps
                }
            }
            else -> {
                // Nothing to apply for other params
            }
        }
    }

    /**
     * containsKey yields a Boolean, and takeIf turns false into null, so apply runs the block only
     * when the key is present. The block's receiver is that Boolean and goes unused. The Boolean?
     * result is discarded by every caller.
     */
    private fun checkIfValuePresented(value: BarcodeScannerConfigurationParams, block: Any.() -> Unit) = barcodeCameraConfiguration.containsKey(value.key).takeIf { it }?.apply(block)
}
