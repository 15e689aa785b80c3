package io.gallero.sdk.ui.view.idcard.configuration

import android.os.Parcelable

import androidx.annotation.ColorInt

import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode

import java.io.Serializable
import java.util.HashMap

import kotlinx.parcelize.Parcelize

/**
 * Class representing ID card scanner configuration
 */
@Parcelize
class IdCardScannerConfiguration(
    /**
     * Every setter writes into this one map under a key from IdCardScannerConfigurationParams, so
     * a value stays absent until its setter is called. Setting the same option twice keeps only
     * the last value, because each write replaces the entry for that key. Values must be
     * Serializable; Boolean, Int, String and the enum-typed options all qualify.
     */
    val idCardCameraConfiguration: MutableMap<String, Serializable> = HashMap<String, Serializable>()
) : Parcelable {

    /**
     * Enable or disable flash when scanner is used.
     */
    fun setFlashEnabled(flashEnabled: Boolean) {
        // Stored as a boxed Boolean under the string key rather than in a typed field, so whoever
        // reads the map must cast it back to Boolean.
        idCardCameraConfiguration[IdCardScannerConfigurationParams.FLASH_ENABLED.key] = flashEnabled
    }

    /**
     * Configure orientation lock on the scanner view.
     */
    fun setOrientationLockMode(cameraOrientationMode: CameraOrientationMode) {
        // The CameraOrientationMode instance itself is stored, so it has to be Serializable to fit
        // the map's value type.
        idCardCameraConfiguration[IdCardScannerConfigurationParams.ORIENTATION_LOCK_MODE.key] = cameraOrientationMode
    }

    /**
     * Specifies camera module to use when taking photos in Scanner View.
     */
    fun setCameraModule(cameraModule: CameraModule) {
        // Like the orientation mode, the CameraModule value is stored as is and relies on being
        // Serializable.
        idCardCameraConfiguration[IdCardScannerConfigurationParams.CAMERA_MODULE.key] = cameraModule
    }

    /**
     * Specifies the color of top bar background
     */
    fun setTopBarBackgroundColor(@ColorInt topBarBackgroundColor: Int) {
        // Colors are stored as packed ARGB Int values, as marked by @ColorInt. For example,
        // 0xFF000000.toInt() is opaque black. No range check is done here.
        idCardCameraConfiguration[IdCardScannerConfigurationParams.TOP_BAR_BACKGROUND_COLOR.key] = topBarBackgroundColor
    }

    /**
     * Specifies the color of top bar buttons
     */
    fun setTopBarButtonsColor(@ColorInt topBarButtonsColor: Int) {
        idCardCameraConfiguration[IdCardScannerConfigurationParams.TOP_BAR_BUTTONS_COLOR.key] = topBarButtonsColor
    }

    /**
     * Sets the top bar button color used for the inactive state, stored separately from
     * TOP_BAR_BUTTONS_COLOR.
     */
    fun setTopBarButtonsInactiveColor(@ColorInt topBarButtonsInactiveColor: Int) {
        idCardCameraConfiguration[IdCardScannerConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR.key] = topBarButtonsInactiveColor
    }

    /**
     * Specifies the color of overlay in camera view that will be used
     * to highlight ID card position guide
     */
    fun setCameraOverlayColor(@ColorInt cameraOverlayColor: Int) {
        idCardCameraConfiguration[IdCardScannerConfigurationParams.CAMERA_OVERLAY_COLOR.key] = cameraOverlayColor
    }

    /**
     * Specifies the pixel width of polygon in whose bounds your ID card
     * should be aligned within camera view
     */
    fun setFinderLineWidth(finderLineWidth: Int) {
        // This is a plain pixel count, not a color. Nothing here rejects zero or negative widths.
        idCardCameraConfiguration[IdCardScannerConfigurationParams.FINDER_LINE_WIDTH.key] = finderLineWidth
    }

    /**
     * Specifies the color of polygon in whose bounds your ID card
     * should be aligned within camera view
     */
    fun setFinderLineColor(@ColorInt finderLineColor: Int) {
        idCardCameraConfiguration[IdCardScannerConfigurationParams.FINDER_LINE_COLOR.key] = finderLineColor
    }

    /**
     * Specifies the String title of cancel button
     */
    fun setCancelButtonTitle(cancelButtonTitle: String) {
        idCardCameraConfiguration[IdCardScannerConfigurationParams.CANCEL_BUTTON_TITLE.key] = cancelButtonTitle
    }

    /**
     * Sets the explanation text shown together with the enable-camera button.
     */
    fun setEnableCameraExplanationText(enableCameraExplanationText: String) {
        idCardCameraConfiguration[IdCardScannerConfigurationParams.ENABLE_CAMERA_EXPLANATION_TEXT.key] = enableCameraExplanationText
    }

    /**
     * Sets the title of the enable-camera button. It pairs with the explanation text above under
     * its own key.
     */
    fun setEnableCameraButtonTitle(enableCameraButtonTitle: String) {
        idCardCameraConfiguration[IdCardScannerConfigurationParams.ENABLE_CAMERA_BUTTON_TITLE.key] = enableCameraButtonTitle
    }

    /**
     * Specifies the String title of clear button
     */
    fun setClearButtonTitle(clearButtonTitle: String) {
        idCardCameraConfiguration[IdCardScannerConfigurationParams.CLEAR_BUTTON_TITLE.key] = clearButtonTitle
    }

    /**
     * Specifies the String title of submit button
     */
    fun setSubmitButtonTitle(submitButtonTitle: String) {
        idCardCameraConfiguration[IdCardScannerConfigurationParams.SUBMIT_BUTTON_TITLE.key] = submitButtonTitle
    }

    /**
     * Specifies id details background color
     */
    fun setDetailsBackgroundColor(@ColorInt color: Int) {
        // From here on, setters use explicit this-qualified access. It is the same map as in the
        // setters above.
        this.idCardCameraConfiguration[IdCardScannerConfigurationParams.DETAILS_BACKGROUND_COLOR.key] = color
    }

    /**
     * Specifies id details primary color
     */
    fun setDetailsPrimaryColor(@ColorInt color: Int) {
        this.idCardCameraConfiguration[IdCardScannerConfigurationParams.DETAILS_PRIMARY_COLOR.key] = color
    }

    /**
     * Specifies id details action color
     */
    fun setDetailsActionColor(@ColorInt color: Int) {
        this.idCardCameraConfiguration[IdCardScannerConfigurationParams.DETAILS_ACTION_COLOR.key] = color
    }

    /**
     * Specifies id count fields text color
     */
    fun setFieldsCountTextColor(@ColorInt color: Int) {
        this.idCardCameraConfiguration[IdCardScannerConfigurationParams.FIELDS_COUNT_TEXT_COLOR.key] = color
    }

    /**
     * Specifies id field confidence high color
     */
    fun setFieldConfidenceHighColor(@ColorInt color: Int) {
        this.idCardCameraConfiguration[IdCardScannerConfigurationParams.FIELD_CONFIDENCE_HIGH_COLOR.key] = color
    }

    /**
     * Specifies id field confidence moderate color
     */
    fun setFieldConfidenceModerateColor(@ColorInt color: Int) {
        this.idCardCameraConfiguration[IdCardScannerConfigurationParams.FIELD_CONFIDENCE_MODERATE_COLOR.key] = color
    }

    /**
     * Specifies id field confidence low color
     */
    fun setFieldConfidenceLowColor(@ColorInt color: Int) {
        this.idCardCameraConfiguration[IdCardScannerConfigurationParams.FIELD_CONFIDENCE_LOW_COLOR.key] = color
    }

    /**
     * Specifies id field confidence text color
     */
    fun setFieldConfidenceTextColor(@ColorInt color: Int) {
        this.idCardCameraConfiguration[IdCardScannerConfigurationParams.FIELD_CONFIDENCE_TEXT_COLOR.key] = color
    }

    /**
     * Specifies id tip text color
     */
    fun setTipTextColor(@ColorInt color: Int) {
        this.idCardCameraConfiguration[IdCardScannerConfigurationParams.TIP_TEXT_COLOR.key] = color
    }

    /**
     * Specifies id tip background color
     */
    fun setTipBackgroundColor(@ColorInt color: Int) {
        this.idCardCameraConfiguration[IdCardScannerConfigurationParams.TIP_BACKGROUND_COLOR.key] = color
    }

    /**
     * Specifies id field count text
     */
    fun setFieldsCountText(text: String) {
        // Stored verbatim as a String. No formatting or placeholder substitution happens here.
        this.idCardCameraConfiguration[IdCardScannerConfigurationParams.FIELDS_COUNT_TEXT.key] = text
    }

    /**
     * Specifies id field confidence value
     */
    fun setConfidenceValue(text: String) {
        // Despite the name, this is stored as text, not as a number.
        this.idCardCameraConfiguration[IdCardScannerConfigurationParams.CONFIDENCE_VALUE.key] = text
    }

    /**
     * Specifies id field scan back side title
     */
    fun setScanBackSideTitle(text: String) {
        this.idCardCameraConfiguration[IdCardScannerConfigurationParams.SCAN_BACK_SIDE_TITLE.key] = text
    }

    /**
     * Specifies id field scan front side title
     */
    fun setScanFrontSideTitle(text: String) {
        this.idCardCameraConfiguration[IdCardScannerConfigurationParams.SCAN_FRONT_SIDE_TITLE.key] = text
    }

    /**
     * Specifies the start scanning title
     */
    fun setStartScanningTitle(text: String) {
        this.idCardCameraConfiguration[IdCardScannerConfigurationParams.START_SCANNING_TITLE.key] = text
    }

    /**
     * Specifies the scanned everything title
     */
    fun setScannedEverythingTitle(text: String) {
        this.idCardCameraConfiguration[IdCardScannerConfigurationParams.SCANNED_EVERYTHING_TITLE.key] = text
    }

    /**
     * Specifies text that is shown to a user in case image title
     */
    fun setImageTitle(text: String) {
        this.idCardCameraConfiguration[IdCardScannerConfigurationParams.IMAGE_TITLE.key] = text
    }

    /**
     * Specifies text that is shown to a user in case no data title
     */
    fun setNoDataTitle(text: String) {
        this.idCardCameraConfiguration[IdCardScannerConfigurationParams.NO_DATA_TITLE.key] = text
    }

    /**
     * Specifies text that is shown to a user in case issue date title
     */
    fun setFieldIssueDateTitle(text: String) {
        this.idCardCameraConfiguration[IdCardScannerConfigurationParams.FIELD_ISSUE_DATE_TITLE.key] = text
    }

    /**
     * Specifies text that is shown to a user in case height title
     */
    fun setFieldHeightTitle(text: String) {
        this.idCardCameraConfiguration[IdCardScannerConfigurationParams.FIELD_HEIGHT_TITLE.key] = text
    }

    /**
     * Specifies text that is shown to a user in case eye color title
     */
    fun setFieldEyeColorTitle(text: String) {
        this.idCardCameraConfiguration[IdCardScannerConfigurationParams.FIELD_EYE_COLOR_TITLE.key] = text
    }

    /**
     * Specifies text that is shown to a user in case PIN title
     */
    fun setFieldPINTitle(text: String) {
        this.idCardCameraConfiguration[IdCardScannerConfigurationParams.FIELD_PIN_TITLE.key] = text
    }

    /**
     * Specifies text that is shown to a user in case expiry date title
     */
    fun setFieldExpiryDateTitle(text: String) {
        this.idCardCameraConfiguration[IdCardScannerConfigurationParams.FIELD_EXPIRY_DATE_TITLE.key] = text
    }

    /**
     * Specifies text that is shown to a user in case birth place title
     */
    fun setFieldBirthPlaceTitle(text: String) {
        this.idCardCameraConfiguration[IdCardScannerConfigurationParams.FIELD_BIRTH_PLACE_TITLE.key] = text
    }

    /**
     * Specifies text that is shown to a user in case nationality title
     */
    fun setFieldNationalityTitle(text: String) {
        this.idCardCameraConfiguration[IdCardScannerConfigurationParams.FIELD_NATIONALITY_TITLE.key] = text
    }

    /**
     * Specifies text that is shown to a user in case birth date title
     */
    fun setFieldBirthDateTitle(text: String) {
        this.idCardCameraConfiguration[IdCardScannerConfigurationParams.FIELD_BIRTH_DATE_TITLE.key] = text
    }

    /**
     * Specifies text that is shown to a user in case maiden name title
     */
    fun setFieldMaidenNameTitle(text: String) {
        this.idCardCameraConfiguration[IdCardScannerConfigurationParams.FIELD_MAIDEN_NAME_TITLE.key] = text
    }

    /**
     * Specifies text that is shown to a user in case given names title
     */
    fun setFieldGivenNamesTitle(text: String) {
        this.idCardCameraConfiguration[IdCardScannerConfigurationParams.FIELD_GIVEN_NAMES_TITLE.key] = text
    }

    /**
     * Specifies text that is shown to a user in case surname title
     */
    fun setFieldSurnameTitle(text: String) {
        this.idCardCameraConfiguration[IdCardScannerConfigurationParams.FIELD_SURNAME_TITLE.key] = text
    }

    /**
     * Specifies text that is shown to a user in case ID title
     */
    fun setFieldIDTitle(text: String) {
        this.idCardCameraConfiguration[IdCardScannerConfigurationParams.FIELD_ID_TITLE.key] = text
    }

    /**
     * Specifies text that is shown to a user in case issuing authority title
     */
    fun setFieldIssuingAuthorityTitle(text: String) {
        this.idCardCameraConfiguration[IdCardScannerConfigurationParams.FIELD_ISSUING_AUTHORITY_TITLE.key] = text
    }

    /**
     * Specifies text that is shown to a user in case address title
     */
    fun setFieldAddressTitle(text: String) {
        this.idCardCameraConfiguration[IdCardScannerConfigurationParams.FIELD_ADDRESS_TITLE.key] = text
    }

    /**
     * Specifies text that is shown to a user in case pseudonym title
     */
    fun setFieldPseudonymTitle(text: String) {
        this.idCardCameraConfiguration[IdCardScannerConfigurationParams.FIELD_PSEUDONYM_TITLE.key] = text
    }

    /**
     * Specifies text that is shown to a user in case MRZ title
     */
    fun setFieldMRZTitle(text: String) {
        this.idCardCameraConfiguration[IdCardScannerConfigurationParams.FIELD_MRZ_TITLE.key] = text
    }

    /**
     * Specifies text that is shown to a user in case signature title
     */
    fun setFieldSignatureTitle(text: String) {
        this.idCardCameraConfiguration[IdCardScannerConfigurationParams.FIELD_SIGNATURE_TITLE.key] = text
    }

    /**
     * Specifies text that is shown to a user in case photo title
     */
    fun setFieldPhotoTitle(text: String) {
        this.idCardCameraConfiguration[IdCardScannerConfigurationParams.FIELD_PHOTO_TITLE.key] = text
    }

    /**
     * Specifies text that is shown to a user in case gender title
     */
    fun setFieldGenderTitle(text: String) {
        this.idCardCameraConfiguration[IdCardScannerConfigurationParams.FIELD_GENDER_TITLE.key] = text
    }

    /**
     * Specifies text that is shown to a user in case country code title
     */
    fun setCountryCodeTitle(text: String) {
        // The method name leaves out the Field prefix, but the key used is
        // FIELD_COUNTRY_CODE_TITLE.
        this.idCardCameraConfiguration[IdCardScannerConfigurationParams.FIELD_COUNTRY_CODE_TITLE.key] = text
    }

    /**
     * Specifies text that is shown to a user in case passport type title
     */
    fun setPassportTypeTitle(text: String) {
        // As with the country code title, the key carries the FIELD_ prefix that the method name
        // omits.
        this.idCardCameraConfiguration[IdCardScannerConfigurationParams.FIELD_PASSPORT_TYPE_TITLE.key] = text
    }

    /**
     * Sets a Boolean flag under SHOULD_SAVE_PHOTO_IMAGE_IN_STORAGE.
     */
    fun setShouldSavePhotoImageInStorage(shouldSave: Boolean) {
        this.idCardCameraConfiguration[IdCardScannerConfigurationParams.SHOULD_SAVE_PHOTO_IMAGE_IN_STORAGE.key] = shouldSave
    }

    /**
     * Sets a Boolean flag under SHOULD_SAVE_SIGNATURE_IMAGE_IN_STORAGE, independent of the photo
     * flag.
     */
    fun setShouldSaveSignatureImageInStorage(shouldSave: Boolean) {
        this.idCardCameraConfiguration[IdCardScannerConfigurationParams.SHOULD_SAVE_SIGNATURE_IMAGE_IN_STORAGE.key] = shouldSave
    }

    /**
     * Sets a Boolean flag under USE_BUTTONS_ALL_CAPS, applied to button titles.
     */
    fun setUseButtonsAllCaps(allCaps: Boolean) {
        this.idCardCameraConfiguration[IdCardScannerConfigurationParams.USE_BUTTONS_ALL_CAPS.key] = allCaps
    }
}
