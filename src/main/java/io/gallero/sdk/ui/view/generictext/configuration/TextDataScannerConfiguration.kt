/*
 * Collects the text data scanner's settings into one flat map from string keys to Serializable
 * values. Each public setter goes through put, so setting the same option twice keeps only the
 * last value. setSupportedLanguages is the only setter that converts its argument; every other
 * setter stores the value it is given. Because the map is public and mutable, a reader also sees
 * values written straight into it under keys no setter uses.
 */
package io.gallero.sdk.ui.view.generictext.configuration

import androidx.annotation.ColorInt
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.entity.Language
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import java.io.Serializable

/**
 * Settings of the text data scanner screen: each setter stores its value under the key of one
 * TextDataScannerConfigurationParams entry; a setting never called has no entry.
 */
class TextDataScannerConfiguration {
    /**
     * Keyed by TextDataScannerConfigurationParams.key strings, not by the enum entries, so readers
     * must look values up with param.key. As a HashMap, its iteration order is not the order of
     * the setter calls.
     */
    val dataScannerConfiguration: MutableMap<String, Serializable> = hashMapOf()

    /**
     * Overwrites any earlier value under the same key. Boolean and Int arguments are boxed into
     * their java.lang wrappers, which are Serializable, so no conversion is needed.
     */
    private fun put(param: TextDataScannerConfigurationParams, value: Serializable) {
        dataScannerConfiguration[param.key] = value
    }

    fun setFlashEnabled(flashEnabled: Boolean) = put(TextDataScannerConfigurationParams.FLASH_ENABLED, flashEnabled)

    fun setOrientationLockMode(cameraOrientationMode: CameraOrientationMode) =
        put(TextDataScannerConfigurationParams.ORIENTATION_LOCK_MODE, cameraOrientationMode)

    fun setCameraModule(cameraModule: CameraModule) = put(TextDataScannerConfigurationParams.CAMERA_MODULE, cameraModule)

    fun setTopBarBackgroundColor(@ColorInt color: Int) = put(TextDataScannerConfigurationParams.TOP_BAR_BACKGROUND_COLOR, color)

    fun setTopBarButtonsColor(@ColorInt color: Int) = put(TextDataScannerConfigurationParams.TOP_BAR_BUTTONS_COLOR, color)

    fun setTopBarButtonsInactiveColor(@ColorInt color: Int) =
        put(TextDataScannerConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR, color)

    fun setCameraOverlayColor(@ColorInt color: Int) = put(TextDataScannerConfigurationParams.CAMERA_OVERLAY_COLOR, color)

    fun setFinderLineColor(@ColorInt color: Int) = put(TextDataScannerConfigurationParams.FINDER_LINE_COLOR, color)

    /** In pixels. */
    fun setFinderLineWidth(width: Int) = put(TextDataScannerConfigurationParams.FINDER_LINE_WIDTH, width)

    fun setWordboxHighlightColor(@ColorInt color: Int) = put(TextDataScannerConfigurationParams.WORDBOX_HIGHLIGHT_COLOR, color)

    fun setWordboxHighlightEnabled(enabled: Boolean) = put(TextDataScannerConfigurationParams.WORDBOX_HIGHLIGHT_ENABLED, enabled)

    fun setCancelButtonTitle(title: String) = put(TextDataScannerConfigurationParams.CANCEL_BUTTON_TITLE, title)

    fun setEnableCameraExplanationText(text: String) = put(TextDataScannerConfigurationParams.ENABLE_CAMERA_EXPLANATION_TEXT, text)

    fun setEnableCameraButtonTitle(title: String) = put(TextDataScannerConfigurationParams.ENABLE_CAMERA_BUTTON_TITLE, title)

    fun setMinimumNumberOfRequiredFramesWithEqualRecognitionResult(frames: Int) =
        put(TextDataScannerConfigurationParams.MINIMUM_NUMBER_OF_REQUIRED_FRAMES_WITH_EQUAL_RECOGNITION_RESULT, frames)

    fun setMaximumNumberOfAccumulatedFrames(frames: Int) =
        put(TextDataScannerConfigurationParams.MAXIMUM_NUMBER_OF_ACCUMULATED_FRAMES, frames)

    /** Stored as the languages' Tesseract tags, which the screen maps back to languages. */
    fun setSupportedLanguages(languages: Set<Language>) =
        put(TextDataScannerConfigurationParams.SUPPORTED_LANGUAGES, languages.map { it.tessTag }.toTypedArray() as Serializable)

    fun setOcrResolutionLimit(limit: Int) = put(TextDataScannerConfigurationParams.OCR_RESOLUTION_LIMIT, limit)

    fun setUseButtonsAllCaps(allCaps: Boolean) = put(TextDataScannerConfigurationParams.USE_BUTTONS_ALL_CAPS, allCaps)
}
