/*
 * Collects camera-screen settings as entries in one string-keyed map that can travel as a
 * Parcelable. Each setter writes one value under the key string of a
 * MultipleObjectsDetectorConfigurationParams constant, and a repeated call replaces the earlier
 * value. A setter that is never called leaves its key absent, so code reading the map must cope
 * with missing entries. The map is the only state, and setters can run in any order.
 */
package io.gallero.sdk.ui.view.multiple_objects.configuration

import android.os.Parcelable
import androidx.annotation.ColorInt
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import java.io.Serializable
import java.util.HashMap
import kotlinx.parcelize.Parcelize

@Parcelize
class MultipleObjectsDetectorConfiguration(
    val cameraConfiguration: MutableMap<String, Serializable> = HashMap()
) : Parcelable {

    fun setFlashEnabled(flashEnabled: Boolean) {
        cameraConfiguration[MultipleObjectsDetectorConfigurationParams.FLASH_ENABLED.key] = flashEnabled
    }

    fun setBatchModeEnabled(batchModeEnabled: Boolean) {
        cameraConfiguration[MultipleObjectsDetectorConfigurationParams.BATCH_ENABLED.key] = batchModeEnabled
    }

    /**
     * The count goes under the MAX_NUMBER_OF_OBJECTS key unchanged; no bound is applied, so zero
     * or a negative number is stored as given.
     */
    fun setMaxNumberOfPages(maxNumberOfPages: Int) {
        cameraConfiguration[MultipleObjectsDetectorConfigurationParams.MAX_NUMBER_OF_OBJECTS.key] = maxNumberOfPages
    }

    fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode) {
        cameraConfiguration[MultipleObjectsDetectorConfigurationParams.CAMERA_PREVIEW_MODE.key] = cameraPreviewMode
    }

    fun setOrientationLockMode(cameraOrientationMode: CameraOrientationMode) {
        cameraConfiguration[MultipleObjectsDetectorConfigurationParams.ORIENTATION_LOCK_MODE.key] = cameraOrientationMode
    }

    fun setCameraModule(cameraModule: CameraModule) {
        cameraConfiguration[MultipleObjectsDetectorConfigurationParams.CAMERA_MODULE.key] = cameraModule
    }

    fun setShutterButtonOuterColor(@ColorInt shutterButtonOuterColor: Int) {
        cameraConfiguration[MultipleObjectsDetectorConfigurationParams.SHUTTER_BUTTON_OUTER_COLOR.key] = shutterButtonOuterColor
    }

    fun setShutterButtonInnerColor(@ColorInt shutterButtonInnerColor: Int) {
        cameraConfiguration[MultipleObjectsDetectorConfigurationParams.SHUTTER_BUTTON_INNER_COLOR.key] = shutterButtonInnerColor
    }

    fun setShutterSoundEnabled(shutterSoundEnabled: Boolean) {
        cameraConfiguration[MultipleObjectsDetectorConfigurationParams.SHUTTER_SOUND_ENABLED.key] = shutterSoundEnabled
    }

    fun setTopBarBackgroundColor(@ColorInt topBarBackgroundColor: Int) {
        cameraConfiguration[MultipleObjectsDetectorConfigurationParams.TOP_BAR_BACKGROUND_COLOR.key] = topBarBackgroundColor
    }

    fun setTopBarButtonsActiveColor(@ColorInt topBarButtonsActiveColor: Int) {
        cameraConfiguration[MultipleObjectsDetectorConfigurationParams.TOP_BAR_BUTTONS_ACTIVE_COLOR.key] = topBarButtonsActiveColor
    }

    fun setTopBarButtonsInactiveColor(@ColorInt topBarButtonsInactiveColor: Int) {
        cameraConfiguration[MultipleObjectsDetectorConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR.key] = topBarButtonsInactiveColor
    }

    fun setBottomBarBackgroundColor(@ColorInt bottomBarBackgroundColor: Int) {
        cameraConfiguration[MultipleObjectsDetectorConfigurationParams.BOTTOM_BAR_BACKGROUND_COLOR.key] = bottomBarBackgroundColor
    }

    fun setBottomBarButtonsColor(@ColorInt bottomBarButtonsColor: Int) {
        cameraConfiguration[MultipleObjectsDetectorConfigurationParams.BOTTOM_BAR_BUTTONS_COLOR.key] = bottomBarButtonsColor
    }

    fun setCameraBackgroundColor(@ColorInt cameraBackgroundColor: Int) {
        cameraConfiguration[MultipleObjectsDetectorConfigurationParams.CAMERA_BACKGROUND_COLOR.key] = cameraBackgroundColor
    }

    fun setBatchButtonHidden(batchButtonHidden: Boolean) {
        cameraConfiguration[MultipleObjectsDetectorConfigurationParams.BATCH_BUTTON_HIDDEN.key] = batchButtonHidden
    }

    fun setFlashButtonHidden(flashButtonHidden: Boolean) {
        cameraConfiguration[MultipleObjectsDetectorConfigurationParams.FLASH_BUTTON_HIDDEN.key] = flashButtonHidden
    }

    fun setCancelButtonTitle(cancelButtonTitle: String) {
        cameraConfiguration[MultipleObjectsDetectorConfigurationParams.CANCEL_BUTTON_TITLE.key] = cancelButtonTitle
    }

    /**
     * Stored under the PAGE_COUNTER_BUTTON_TITLE_FORMAT key exactly as passed; nothing here checks
     * its contents.
     */
    fun setPageCounterButtonTitle(pageCounterButtonTitle: String) {
        cameraConfiguration[MultipleObjectsDetectorConfigurationParams.PAGE_COUNTER_BUTTON_TITLE_FORMAT.key] = pageCounterButtonTitle
    }

    fun setBatchButtonTitle(batchButtonTitle: String) {
        cameraConfiguration[MultipleObjectsDetectorConfigurationParams.BATCH_BUTTON_TITLE.key] = batchButtonTitle
    }

    fun setFlashButtonTitle(flashButtonTitle: String) {
        cameraConfiguration[MultipleObjectsDetectorConfigurationParams.FLASH_BUTTON_TITLE.key] = flashButtonTitle
    }

    fun setEnableCameraExplanationText(enableCameraExplanationText: String) {
        cameraConfiguration[MultipleObjectsDetectorConfigurationParams.ENABLE_CAMERA_EXPLANATION_TEXT.key] = enableCameraExplanationText
    }

    fun setEnableCameraButtonTitle(enableCameraButtonTitle: String) {
        cameraConfiguration[MultipleObjectsDetectorConfigurationParams.ENABLE_CAMERA_BUTTON_TITLE.key] = enableCameraButtonTitle
    }

    /**
     * The whole range object is one entry, not two floats, and nothing checks that the minimum is
     * not above the maximum.
     */
    fun setAspectRatioRange(aspectRatioRange: AspectRatioRange) {
        cameraConfiguration[MultipleObjectsDetectorConfigurationParams.DETECT_OBJECT_ASPECT_RATIO_RANGE.key] = aspectRatioRange
    }

    fun setUseButtonsAllCaps(allCaps: Boolean) {
        cameraConfiguration[MultipleObjectsDetectorConfigurationParams.USE_BUTTONS_ALL_CAPS.key] = allCaps
    }

    /**
     * Serializable so an instance can be a map value; as a data class it compares by its two
     * floats, so AspectRatioRange(0.5f, 2f) equals any other AspectRatioRange(0.5f, 2f).
     */
    data class AspectRatioRange(
        val minimumAspectRatio: Float,
        val maximumAspectRatio: Float
    ) : Serializable
}
