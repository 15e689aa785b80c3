package io.gallero.sdk.ui.view.hic.configuration

import android.os.Parcelable

import androidx.annotation.ColorInt

import io.gallero.hicscanner.HealthInsuranceCardValidationType
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode

import java.io.Serializable

import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the parcel code from the primary constructor, which holds the map, so the
 * settings travel with a parcel.
 */
@Parcelize
class HealthInsuranceCardScannerConfiguration(
    /**
     * Each setter stores its value under the key of one enum entry. A later call with the same
     * setter overwrites the earlier value, and a setting never called has no entry at all.
     */
    val hicCameraConfiguration: MutableMap<String, Serializable> = hashMapOf()
) : Parcelable {

    /** Sets the mode for camera flash */
    fun setFlashEnabled(flashEnabled: Boolean) {
        // The Boolean is stored boxed as a Serializable, so the reader must cast it back to the
        // expected type.
        hicCameraConfiguration[HealthInsuranceCardScannerConfigurationParams.FLASH_ENABLED.key] = flashEnabled
    }

    /** Sets the type of validation for scanned health insurance card */
    fun setValidationType(validationType: HealthInsuranceCardValidationType) {
        hicCameraConfiguration[HealthInsuranceCardScannerConfigurationParams.VALIDATION_TYPE.key] = validationType
    }

    /**
     * Set the camera orientation mode.
     */
    fun setOrientationLockMode(cameraOrientationMode: CameraOrientationMode) {
        hicCameraConfiguration[HealthInsuranceCardScannerConfigurationParams.ORIENTATION_LOCK_MODE.key] = cameraOrientationMode
    }

    /** Set custom camera module for camera view */
    fun setCameraModule(cameraModule: CameraModule) {
        // The camera module is stored as a Serializable, so it travels with the rest of the map.
        hicCameraConfiguration[HealthInsuranceCardScannerConfigurationParams.CAMERA_MODULE.key] = cameraModule
    }

    /** Set top bar background color in health insurance card scanner */
    fun setTopBarBackgroundColor(@ColorInt topBarBackgroundColor: Int) {
        // Colors are stored as raw packed color Ints. An Int alone cannot distinguish a color from
        // a resource id, so callers must pass a resolved color.
        hicCameraConfiguration[HealthInsuranceCardScannerConfigurationParams.TOP_BAR_BACKGROUND_COLOR.key] = topBarBackgroundColor
    }

    /** Set top bar button color in health insurance card scanner */
    fun setTopBarButtonsColor(@ColorInt topBarButtonsColor: Int) {
        hicCameraConfiguration[HealthInsuranceCardScannerConfigurationParams.TOP_BAR_BUTTONS_COLOR.key] = topBarButtonsColor
    }

    /** Set camera overlay color */
    fun setCameraOverlayColor(@ColorInt cameraOverlayColor: Int) {
        hicCameraConfiguration[HealthInsuranceCardScannerConfigurationParams.CAMERA_OVERLAY_COLOR.key] = cameraOverlayColor
    }

    /** Set finder line width */
    fun setFinderLineWidth(finderLineWidth: Int) {
        // The width is stored unchecked, so zero or negative values are accepted as given.
        hicCameraConfiguration[HealthInsuranceCardScannerConfigurationParams.FINDER_LINE_WIDTH.key] = finderLineWidth
    }

    /** Set color for finder line */
    fun setFinderLineColor(@ColorInt finderLineColor: Int) {
        hicCameraConfiguration[HealthInsuranceCardScannerConfigurationParams.FINDER_LINE_COLOR.key] = finderLineColor
    }

    /** Set text hint color in finder region */
    fun setFinderTextHintColor(@ColorInt finderTextHintColor: Int) {
        hicCameraConfiguration[HealthInsuranceCardScannerConfigurationParams.FINDER_TEXT_HINT_COLOR.key] = finderTextHintColor
    }

    /** Set top bar cancel button title in health insurance card scanner */
    fun setCancelButtonTitle(cancelButtonTitle: String) {
        hicCameraConfiguration[HealthInsuranceCardScannerConfigurationParams.CANCEL_BUTTON_TITLE.key] = cancelButtonTitle
    }

    /** Set text hint in finder region */
    fun setFinderTextHint(finderTextHint: String) {
        hicCameraConfiguration[HealthInsuranceCardScannerConfigurationParams.FINDER_TEXT_HINT.key] = finderTextHint
    }

    /** Set camera permission denied text */
    fun setEnableCameraExplanationText(enableCameraExplanationText: String) {
        hicCameraConfiguration[HealthInsuranceCardScannerConfigurationParams.ENABLE_CAMERA_EXPLANATION_TEXT.key] = enableCameraExplanationText
    }

    /** Set camera permission enable button title */
    fun setEnableCameraButtonTitle(enableCameraButtonTitle: String) {
        hicCameraConfiguration[HealthInsuranceCardScannerConfigurationParams.ENABLE_CAMERA_BUTTON_TITLE.key] = enableCameraButtonTitle
    }

    /** Set detection status failed detection text */
    fun setDetectionStatusFailedDetectionText(detectionStatusFailedDetectionText: String) {
        hicCameraConfiguration[HealthInsuranceCardScannerConfigurationParams.DETECTION_STATUS_FAILED_DETECTION_TEXT.key] = detectionStatusFailedDetectionText
    }

    /** Set detection status failed validation text */
    fun setDetectionStatusFailedValidationText(detectionStatusFailedValidationText: String) {
        hicCameraConfiguration[HealthInsuranceCardScannerConfigurationParams.DETECTION_STATUS_FAILED_VALIDATION_TEXT.key] = detectionStatusFailedValidationText
    }

    /** Set detection status success text */
    fun setDetectionStatusSuccessText(detectionStatusSuccessText: String) {
        hicCameraConfiguration[HealthInsuranceCardScannerConfigurationParams.DETECTION_STATUS_SUCCESS_TEXT.key] = detectionStatusSuccessText
    }

    /** Set whether button titles are shown in all caps */
    fun setUseButtonsAllCaps(allCaps: Boolean) {
        hicCameraConfiguration[HealthInsuranceCardScannerConfigurationParams.USE_BUTTONS_ALL_CAPS.key] = allCaps
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }
}
