/*
 * Collects MRZ scanner screen settings as a map from each parameter's key string to its value.
 * Every setter goes through set, so calling the same setter twice keeps the last value. Values are
 * Serializable, matching the Map<String, Serializable> that MRZCameraFragment.newInstance writes
 * into a bundle.
 */
package io.gallero.sdk.ui.view.mrz.configuration

import androidx.annotation.ColorInt
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.ui.camera.FinderAspectRatio
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import java.io.Serializable

/**
 * Settings of the MRZ scanner screen (MRZScannerActivity.newIntent): each setter stores its value
 * under its key; a setting never made keeps the screen's default.
 */
class MRZScannerConfiguration {
    /**
     * Public and mutable, so callers can also add or remove entries directly. hashMapOf keeps no
     * order.
     */
    val mrzCameraConfiguration: MutableMap<String, Serializable> = hashMapOf()

    private fun set(param: MRZScannerConfigurationParams, value: Serializable) {
        // Overwrites any earlier value for the same parameter.
        mrzCameraConfiguration[param.key] = value
    }

    /**
     * The Boolean is boxed and stored as a Serializable.
     */
    fun setFlashEnabled(flashEnabled: Boolean) = set(MRZScannerConfigurationParams.FLASH_ENABLED, flashEnabled)

    fun setSuccessBeepEnabled(successBeepEnabled: Boolean) =
        set(MRZScannerConfigurationParams.SUCCESS_BEEP_ENABLED, successBeepEnabled)

    /**
     * Compiles only because CameraOrientationMode is Serializable; the same holds for CameraModule
     * and FinderAspectRatio below.
     */
    fun setOrientationLockMode(cameraOrientationMode: CameraOrientationMode) =
        set(MRZScannerConfigurationParams.ORIENTATION_LOCK_MODE, cameraOrientationMode)

    fun setCameraModule(cameraModule: CameraModule) = set(MRZScannerConfigurationParams.CAMERA_MODULE, cameraModule)

    /**
     * Stored as a packed ARGB int, e.g. 0xFF000000.toInt() for opaque black. The same applies to
     * the colour setters below.
     */
    fun setTopBarBackgroundColor(@ColorInt color: Int) = set(MRZScannerConfigurationParams.TOP_BAR_BACKGROUND_COLOR, color)

    fun setTopBarButtonsColor(@ColorInt color: Int) = set(MRZScannerConfigurationParams.TOP_BAR_BUTTONS_COLOR, color)

    fun setCameraOverlayColor(@ColorInt color: Int) = set(MRZScannerConfigurationParams.CAMERA_OVERLAY_COLOR, color)

    fun setFinderLineColor(@ColorInt color: Int) = set(MRZScannerConfigurationParams.FINDER_LINE_COLOR, color)

    fun setFinderTextHintColor(@ColorInt color: Int) = set(MRZScannerConfigurationParams.FINDER_TEXT_HINT_COLOR, color)

    /**
     * Stored as given, with no range check.
     */
    fun setFinderLineWidth(width: Int) = set(MRZScannerConfigurationParams.FINDER_LINE_WIDTH, width)

    fun setFinderAspectRatio(ratio: FinderAspectRatio) = set(MRZScannerConfigurationParams.FINDER_ASPECT_RATIO, ratio)

    /**
     * Strings are stored as given, including an empty one.
     */
    fun setCancelButtonTitle(title: String) = set(MRZScannerConfigurationParams.CANCEL_BUTTON_TITLE, title)

    fun setFinderTextHint(hint: String) = set(MRZScannerConfigurationParams.FINDER_TEXT_HINT, hint)

    fun setEnableCameraExplanationText(text: String) = set(MRZScannerConfigurationParams.ENABLE_CAMERA_EXPLANATION_TEXT, text)

    fun setEnableCameraButtonTitle(title: String) = set(MRZScannerConfigurationParams.ENABLE_CAMERA_BUTTON_TITLE, title)

    /**
     * Stored under its own key, separate from the title settings.
     */
    fun setUseButtonsAllCaps(allCaps: Boolean) = set(MRZScannerConfigurationParams.USE_BUTTONS_ALL_CAPS, allCaps)
}
