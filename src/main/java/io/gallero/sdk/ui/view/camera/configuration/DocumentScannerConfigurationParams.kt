/*
 * Defines the string keys under which DocumentScannerConfiguration stores each setting in its map,
 * one constant per setter. A reader of that map must use key and not the constant's name, because
 * the strings follow no single pattern: some start with an uppercase letter, and some differ in
 * wording from their constant.
 */
package io.gallero.sdk.ui.view.camera.configuration

/**
 * The map is keyed only by these strings, so each must stay distinct and unchanged: two constants
 * sharing a string would overwrite each other's values, and renaming a string would leave readers
 * looking under the old one.
 */
enum class DocumentScannerConfigurationParams(val key: String) {

    AUTO_SNAPPING_ENABLED("autoSnappingEnabled"),
    IMAGE_FILTER_TYPE("imageFilterType"),
    DELAY_AFTER_FOCUS_COMPLETE_MS("delayAfterFocusCompleteMs"),
    FLASH_ENABLED("flashEnabled"),
    MULTI_PAGE_ENABLED("multiPageEnabled"),
    MAX_NUMBER_OF_PAGES("maxNumberOfPages"),
    AUTO_SNAPPING_SENSITIVITY("autoSnappingSensitivity"),
    CAMERA_PREVIEW_MODE("cameraPreviewMode"),
    ORIENTATION_LOCK_MODE("orientationLockMode"),
    CAMERA_MODULE("cameraModule"),

    IGNORE_BAD_ASPECT_RATIO("ignoreBadAspectRatio"),
    ACCEPTED_ANGLE_SCORE("acceptedAngleScore"),
    ACCEPTED_SIZE_SCORE("acceptedSizeScore"),
    IMAGE_SCALE("imageScale"),
    DOCUMENT_IMAGE_SIZE_LIMIT("documentImageSizeLimit"),

    // View configuration

    POLYGON_COLOR("polygonColor"),
    POLYGON_COLOR_OK("polygonColorOK"),
    POLYGON_LINE_WIDTH("polygonLineWidth"),
    POLYGON_PROGRESS_LINE_WIDTH("polygonProgressLineWidth"),
    POLYGON_PROGRESS_ENABLED("polygonProgressEnabled"),
    /**
     * The key wording differs from the constant: POLYGON_PROGRESS_COLOR maps to
     * polygonProgressLineColor.
     */
    POLYGON_PROGRESS_COLOR("polygonProgressLineColor"),
    POLYGON_CORNER_RADIUS("polygonCornerRadius"),
    POLYGON_BACKGROUND_COLOR("polygonBackgroundColor"),
    POLYGON_BACKGROUND_COLOR_OK("polygonBackgroundColorOK"),
    POLYGON_DRAW_SHADOWS("polygonDrawShadows"),

    SHUTTER_BUTTON_AUTO_OUTER_COLOR("shutterButtonAutoOuterColor"),
    SHUTTER_BUTTON_AUTO_INNER_COLOR("shutterButtonAutoInnerColor"),
    SHUTTER_BUTTON_MANUAL_OUTER_COLOR("shutterButtonManualOuterColor"),
    SHUTTER_BUTTON_MANUAL_INNER_COLOR("shutterButtonManualInnerColor"),
    SHUTTER_SOUND_ENABLED("shutterSoundEnabled"),

    // top bar

    USER_GUIDANCE_BACKGROUND_COLOR("userGuidanceBackgroundColor"),
    USER_GUIDANCE_TEXT_COLOR("userGuidanceTextColor"),
    TOP_BAR_BACKGROUND_COLOR("topBarBackgroundColor"),
    TOP_BAR_BUTTONS_ACTIVE_COLOR("topBarButtonsActiveColor"),
    TOP_BAR_BUTTONS_INACTIVE_COLOR("topBarButtonsInactiveColor"),

    // bottom bar

    BOTTOM_BAR_BACKGROUND_COLOR("bottomBarBackgroundColor"),
    BOTTOM_BAR_BUTTONS_COLOR("bottomBarButtonsColor"),

    // camera view

    CAMERA_BACKGROUND_COLOR("cameraBackgroundColor"),

    // View Visibilities

    MULTI_PAGE_BUTTON_HIDDEN("MultiPageButtonHidden"),
    /**
     * These visibility keys begin with an uppercase letter, while SHUTTER_BUTTON_HIDDEN below
     * begins lowercase.
     */
    FLASH_BUTTON_HIDDEN("FlashButtonHidden"),
    AUTO_SNAPPING_BUTTON_HIDDEN("AutoSnappingButtonHidden"),
    SHUTTER_BUTTON_HIDDEN("shutterButtonHidden"),

    // Texts

    CANCEL_BUTTON_TITLE("CancelButtonTitle"),
    PAGE_COUNTER_BUTTON_TITLE("PageCounterButtonTitle"),
    /**
     * The constant ends in OK but the key ends in Ok, unlike polygonColorOK above, which keeps OK.
     */
    TEXT_HINT_OK("TextHintOk"),
    TEXT_HINT_TOO_SMALL("TextHintTooSmall"),
    /**
     * Begins lowercase, unlike the text keys around it, so a reader must not assume one casing for
     * this group.
     */
    TEXT_HINT_BAD_ANGLES("textHintBadAngles"),
    TEXT_HINT_BAD_ASPECT_RATIO("TextHintBadAspectRatio"),
    TEXT_HINT_NOTHING_DETECTED("TextHintNothingDetected"),
    TEXT_HINT_TOO_NOISY("TextHintTooNoisy"),
    TEXT_HINT_TOO_DARK("TextHintTooDark"),
    MULTI_PAGE_BUTTON_TITLE("MultiPageButtonTitle"),
    FLASH_BUTTON_TITLE("FlashButtonTitle"),
    AUTO_SNAPPING_BUTTON_TITLE("AutoSnappingButtonTitle"),
    ENABLE_CAMERA_EXPLANATION_TEXT("EnableCameraExplanationText"),
    ENABLE_CAMERA_BUTTON_TITLE("EnableCameraButtonTitle"),
    USE_BUTTONS_ALL_CAPS("useButtonsAllCaps")
}
