/*
 * Names every ID card scanner setting by a string key. Each setter in IdCardScannerConfiguration
 * writes its argument into the shared idCardCameraConfiguration map under one of these keys, so
 * the map, not the enum, carries the values when the configuration is parcelled. Each constant is
 * written by exactly one setter, and all keys are distinct, so no two settings overwrite each
 * other.
 */
package io.gallero.sdk.ui.view.idcard.configuration

/**
 * The key string, not the constant name or order, identifies a map entry; renaming a key means any
 * lookup by the old string no longer finds the value.
 */
enum class IdCardScannerConfigurationParams(val key: String) {
    /**
     * These three keys hold a Boolean, a CameraOrientationMode and a CameraModule respectively.
     */
    FLASH_ENABLED("flashEnabled"),
    ORIENTATION_LOCK_MODE("orientationLockMode"),
    CAMERA_MODULE("cameraModule"),
    TOP_BAR_BUTTONS_COLOR("topBarButtonsColor"),
    TOP_BAR_BACKGROUND_COLOR("topBarBackgroundColor"),
    TOP_BAR_BUTTONS_INACTIVE_COLOR("topBarButtonsInactiveColor"),
    CAMERA_OVERLAY_COLOR("cameraOverlayColor"),
    FINDER_LINE_COLOR("finderLineColor"),
    FINDER_LINE_WIDTH("finderLineWidth"),
    FIELDS_COUNT_TEXT_COLOR("fieldsCountTextColor"),
    FIELD_CONFIDENCE_HIGH_COLOR("fieldConfidenceHighColor"),
    FIELD_CONFIDENCE_MODERATE_COLOR("fieldConfidenceModerateColor"),
    FIELD_CONFIDENCE_LOW_COLOR("fieldConfidenceLowColor"),
    FIELD_CONFIDENCE_TEXT_COLOR("fieldConfidenceTextColor"),
    TIP_TEXT_COLOR("tipTextColor"),
    TIP_BACKGROUND_COLOR("tipBackgroundColor"),
    DETAILS_BACKGROUND_COLOR("detailsBackgroundColor"),
    DETAILS_PRIMARY_COLOR("detailsPrimaryColor"),
    DETAILS_ACTION_COLOR("detailsActionColor"),
    /**
     * From here to FIELD_COUNTRY_CODE_TITLE each key holds a String.
     */
    CANCEL_BUTTON_TITLE("cancelButtonTitle"),
    CLEAR_BUTTON_TITLE("clearButtonTitle"),
    SUBMIT_BUTTON_TITLE("submitButtonTitle"),
    FIELDS_COUNT_TEXT("fieldsCountText"),
    CONFIDENCE_VALUE("confidenceValue"),
    SCAN_BACK_SIDE_TITLE("scanBackSideTitle"),
    SCAN_FRONT_SIDE_TITLE("scanFrontSideTitle"),
    START_SCANNING_TITLE("startScanningTitle"),
    SCANNED_EVERYTHING_TITLE("scannedEverythingTitle"),
    ENABLE_CAMERA_EXPLANATION_TEXT("enableCameraExplanationText"),
    ENABLE_CAMERA_BUTTON_TITLE("enableCameraButtonTitle"),
    IMAGE_TITLE("imageTitle"),
    NO_DATA_TITLE("noDataTitle"),
    FIELD_ISSUE_DATE_TITLE("fieldIssueDateTitle"),
    FIELD_HEIGHT_TITLE("fieldHeightTitle"),
    FIELD_EYE_COLOR_TITLE("fieldEyeColorTitle"),
    FIELD_PIN_TITLE("fieldPINTitle"),
    FIELD_EXPIRY_DATE_TITLE("fieldExpiryDateTitle"),
    FIELD_BIRTH_PLACE_TITLE("fieldBirthPlaceTitle"),
    FIELD_NATIONALITY_TITLE("fieldNationalityTitle"),
    FIELD_BIRTH_DATE_TITLE("fieldBirthDateTitle"),
    FIELD_MAIDEN_NAME_TITLE("fieldMaidenNameTitle"),
    FIELD_GIVEN_NAMES_TITLE("fieldGivenNamesTitle"),
    FIELD_SURNAME_TITLE("fieldSurnameTitle"),
    FIELD_ID_TITLE("fieldIDTitle"),
    FIELD_ISSUING_AUTHORITY_TITLE("fieldIssuingAuthorityTitle"),
    FIELD_ADDRESS_TITLE("fieldAddressTitle"),
    FIELD_PSEUDONYM_TITLE("fieldPseudonymTitle"),
    FIELD_MRZ_TITLE("fieldMRZTitle"),
    FIELD_SIGNATURE_TITLE("fieldSignatureTitle"),
    FIELD_PHOTO_TITLE("fieldPhotoTitle"),
    FIELD_GENDER_TITLE("fieldGenderTitle"),
    FIELD_PASSPORT_TYPE_TITLE("fieldPassportTypeTitle"),
    FIELD_COUNTRY_CODE_TITLE("fieldCountryCodeTitle"),
    /**
     * The last three keys hold Booleans.
     */
    SHOULD_SAVE_PHOTO_IMAGE_IN_STORAGE("shouldSavePhotoImageInStorage"),
    SHOULD_SAVE_SIGNATURE_IMAGE_IN_STORAGE("shouldSaveSignatureImageInStorage"),
    USE_BUTTONS_ALL_CAPS("useButtonsAllCaps"),
}
