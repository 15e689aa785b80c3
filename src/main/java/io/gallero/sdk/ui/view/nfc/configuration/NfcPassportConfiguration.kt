package io.gallero.sdk.ui.view.nfc.configuration

import android.os.Parcelable
import androidx.annotation.ColorInt
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.nfc.PassportPhotoSaveCallback
import java.io.Serializable
import java.util.HashMap
import kotlinx.parcelize.Parcelize

/**
 * NFC Passport scanner configuration object
 *
 */
@Parcelize
class NfcPassportConfiguration(
    /**
     * Every setter writes one entry under its enum key, so calling a setter twice keeps only the
     * last value. Values are typed only as Serializable, so a reader must cast each value back to
     * the type its setter stored.
     */
    private val configMap: MutableMap<String, Serializable> = HashMap()
) : Parcelable {

    /**
     * A read-only view of configMap itself, not a copy, so values set later still show up through
     * it. Each key appears only once a setter has been called for it, and callers must handle keys
     * that are absent.
     */
    val nfcPassportConfiguration: Map<String, Serializable>
        get() = configMap

    /**
     * Flash state for camera.
     */
    fun setFlashEnabled(flashEnabled: Boolean) {
        // Stored as a boxed Boolean, which is Serializable; the same holds for the Int and String
        // setters below.
        configMap[NfcPassportConfigurationParams.FLASH_ENABLED.key] = flashEnabled
    }

    /**
     * [CameraOrientationMode] for camera.
     */
    fun setOrientationLockMode(cameraOrientationMode: CameraOrientationMode) {
        // This compiles only because CameraOrientationMode is Serializable. A type that is not
        // Serializable could not be put in this map.
        configMap[NfcPassportConfigurationParams.ORIENTATION_LOCK_MODE.key] = cameraOrientationMode
    }

    /**
     * [CameraModule] used for this camera.
     */
    fun setCameraModule(cameraModule: CameraModule) {
        // Like the orientation mode, CameraModule must be Serializable to be stored here.
        configMap[NfcPassportConfigurationParams.CAMERA_MODULE.key] = cameraModule
    }

    /**
     * Success beep state for camera.
     */
    fun setSuccessBeepEnabled(successBeepEnabled: Boolean) {
        configMap[NfcPassportConfigurationParams.SUCCESS_BEEP_ENABLED.key] = successBeepEnabled
    }

    /**
     * Top bar background color.
     */
    fun setTopBarBackgroundColor(@ColorInt topBarBackgroundColor: Int) {
        // The @ColorInt value is a packed ARGB Int stored as is. For example, 0xFF000000.toInt()
        // is opaque black.
        configMap[NfcPassportConfigurationParams.TOP_BAR_BACKGROUND_COLOR.key] = topBarBackgroundColor
    }

    /**
     * Top bar buttons color.
     */
    fun setTopBarButtonsColor(@ColorInt topBarButtonsColor: Int) {
        configMap[NfcPassportConfigurationParams.TOP_BAR_BUTTONS_COLOR.key] = topBarButtonsColor
    }

    /**
     * Top bar inactive buttons color.
     */
    fun setTopBarButtonsInactiveColor(@ColorInt topBarButtonsInactiveColor: Int) {
        configMap[NfcPassportConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR.key] = topBarButtonsInactiveColor
    }

    /**
     * Camera preview overlay color.
     */
    fun setCameraOverlayColor(@ColorInt cameraOverlayColor: Int) {
        configMap[NfcPassportConfigurationParams.CAMERA_OVERLAY_COLOR.key] = cameraOverlayColor
    }

    /**
     * Finder line width.
     */
    fun setFinderLineWidth(finderLineWidth: Int) {
        // Stored without any range check, so zero or negative widths pass through unchanged.
        configMap[NfcPassportConfigurationParams.FINDER_LINE_WIDTH.key] = finderLineWidth
    }

    /**
     * Finder line color.
     */
    fun setFinderLineColor(@ColorInt finderLineColor: Int) {
        configMap[NfcPassportConfigurationParams.FINDER_LINE_COLOR.key] = finderLineColor
    }

    /**
     * Text hint color.
     */
    fun setFinderTextHintColor(@ColorInt finderTextHintColor: Int) {
        configMap[NfcPassportConfigurationParams.FINDER_TEXT_HINT_COLOR.key] = finderTextHintColor
    }

    /**
     * Text displayed on cancel button.
     */
    fun setCancelButtonTitle(cancelButtonTitle: String) {
        configMap[NfcPassportConfigurationParams.CANCEL_BUTTON_TITLE.key] = cancelButtonTitle
    }

    /**
     * Finder text hint
     */
    fun setFinderTextHint(finderTextHint: String) {
        configMap[NfcPassportConfigurationParams.FINDER_TEXT_HINT.key] = finderTextHint
    }

    /**
     * Text explaining why the camera needs to be enabled
     */
    fun setEnableCameraExplanationText(enableCameraExplanationText: String) {
        configMap[NfcPassportConfigurationParams.ENABLE_CAMERA_EXPLANATION_TEXT.key] = enableCameraExplanationText
    }

    /**
     * Title of the enable camera button
     */
    fun setEnableCameraButtonTitle(enableCameraButtonTitle: String) {
        configMap[NfcPassportConfigurationParams.ENABLE_CAMERA_BUTTON_TITLE.key] = enableCameraButtonTitle
    }

    /**
     * Scan passport title
     */
    fun setScanPassportTitle(title: String) {
        configMap[NfcPassportConfigurationParams.SCAN_PASSPORT_TITLE.key] = title
    }

    /**
     * HoldOverTheChip title
     */
    fun setHoldOverTheChipTitle(title: String) {
        configMap[NfcPassportConfigurationParams.HOLD_OVER_THE_CHIP_TITLE.key] = title
    }

    /**
     * Downloading data title
     */
    fun setDownloadingDataTitle(title: String) {
        configMap[NfcPassportConfigurationParams.DOWNLOADING_DATA_TITLE.key] = title
    }

    /**
     * Download error title
     */
    fun setDownloadErrorTitle(title: String) {
        configMap[NfcPassportConfigurationParams.DOWNLOAD_ERROR_TITLE.key] = title
    }

    /**
     * Authentication error title
     */
    fun setAuthenticationErrorTitle(title: String) {
        configMap[NfcPassportConfigurationParams.AUTH_ERROR_TITLE.key] = title
    }

    /**
     * No NFC chip error title
     */
    fun setNoChipErrorTitle(title: String) {
        configMap[NfcPassportConfigurationParams.NO_CHIP_ERROR_TITLE.key] = title
    }

    /**
     * Disabled NFC chip error title
     */
    fun setChipDisabledErrorTitle(title: String) {
        configMap[NfcPassportConfigurationParams.CHIP_DISABLED_ERROR_TITLE.key] = title
    }

    /**
     * Retry button title
     */
    fun setRetryButtonTitle(title: String) {
        configMap[NfcPassportConfigurationParams.RETRY_BUTTON_TITLE.key] = title
    }

    /**
     * Progress bar color.
     */
    fun setProgressBarColor(@ColorInt color: Int) {
        configMap[NfcPassportConfigurationParams.PROGRESS_BAR_COLOR.key] = color
    }

    /**
     * All caps for buttons.
     */
    fun setUseButtonsAllCaps(allCaps: Boolean) {
        configMap[NfcPassportConfigurationParams.USE_BUTTONS_ALL_CAPS.key] = allCaps
    }

    /**
     * Whether the passport photo image should be saved in storage.
     */
    fun setShouldSavePhotoImageInStorage(shouldSave: Boolean) {
        // Only records the flag. This class does nothing with the photo and does not link the flag
        // to the callback set below.
        configMap[NfcPassportConfigurationParams.SHOULD_SAVE_PHOTO_IMAGE_IN_STORAGE.key] = shouldSave
    }

    /**
     * Callback class used for saving the passport photo.
     */
    fun setPassportPhotoSaveCallback(clazz: Class<out PassportPhotoSaveCallback>) {
        // Stores the Class object, not an instance. Class is Serializable, while an arbitrary
        // callback instance might not be. The `out` bound limits this to subtypes of
        // PassportPhotoSaveCallback.
        configMap[NfcPassportConfigurationParams.PASSPORT_PHOTO_SAVE_CALLBACK.key] = clazz
    }

    /**
     * Zero means the parcel carries no file descriptors, the usual value for a plain data object.
     */
    override fun describeContents(): Int {
        return 0
    }

}
