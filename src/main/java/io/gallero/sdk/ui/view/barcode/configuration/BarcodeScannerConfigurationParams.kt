package io.gallero.sdk.ui.view.barcode.configuration

/**
 * The keys of the barcode camera's configuration map (BarcodeCameraFragment.newInstance); the
 * helper casts each value to the type its setter takes.
 */
enum class BarcodeScannerConfigurationParams(val key: String) {
    /**
     * Apps match settings by these key strings, not by the constant names; changing a string
     * breaks maps built with the old one.
     */
    FLASH_ENABLED("flashEnabled"),
    SUCCESS_BEEP_ENABLED("successBeepEnabled"),
    /** A java.util.ArrayList of BarcodeFormat. */
    BARCODE_FORMATS_FILTER("barcodeFormatsFilter"),
    BARCODE_IMAGE_GENERATION_TYPE("barcodeImageGenerationType"),
    BARCODE_DETECTOR_TYPE("barcodeDetectorType"),
    ORIENTATION_LOCK_MODE("orientationLockMode"),
    CAMERA_MODULE("cameraModule"),

    //UI configurations
    TOP_BAR_BUTTONS_COLOR("topBarButtonsColor"),
    TOP_BAR_BUTTONS_INACTIVE_COLOR("topBarButtonsInactiveColor"),
    TOP_BAR_BACKGROUND_COLOR("topBarBackgroundColor"),
    CAMERA_OVERLAY_COLOR("cameraOverlayColor"),
    FINDER_LINE_COLOR("finderLineColor"),
    FINDER_TEXT_HINT_COLOR("finderTextHintColor"),
    FINDER_LINE_WIDTH("finderLineWidth"),
    FINDER_ASPECT_RATIO("finderAspectRatio"),
    /** A Long. */
    DELAY_AFTER_FOCUS_COMPLETE_MS("delayAfterFocusCompleteMs"),
    /** An Int, in seconds; 0 starts no timer. */
    AUTO_CANCEL_TIMEOUT("autoCancelTimeout"),

    //i18n
    CANCEL_BUTTON_TITLE("CancelButtonTitle"),
    FINDER_TEXT_HINT("FinderTextHint"),
    ENABLE_CAMERA_EXPLANATION_TEXT("EnableCameraExplanationText"),
    ENABLE_CAMERA_BUTTON_TITLE("EnableCameraButtonTitle"),

    //Buttons
    USE_BUTTONS_ALL_CAPS("useButtonsAllCaps")
}
