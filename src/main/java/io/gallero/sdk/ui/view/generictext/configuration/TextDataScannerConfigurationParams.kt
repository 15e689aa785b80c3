/*
 * Names the keys of the text data scanner settings map. Each entry's key string is what
 * TextDataScannerConfiguration writes and what a reader must pass to find the value. Keys are
 * case-sensitive: the three i18n keys start with a capital letter and the others do not, so they
 * must be matched exactly.
 */
package io.gallero.sdk.ui.view.generictext.configuration

/** The keys under which TextDataScannerConfiguration stores its values. */
enum class TextDataScannerConfigurationParams(val key: String) {
    FLASH_ENABLED("flashEnabled"),
    ORIENTATION_LOCK_MODE("orientationLockMode"),
    CAMERA_MODULE("cameraModule"),

    //UI configurations
    TOP_BAR_BACKGROUND_COLOR("topBarBackgroundColor"),
    TOP_BAR_BUTTONS_COLOR("topBarButtonsColor"),
    TOP_BAR_BUTTONS_INACTIVE_COLOR("topBarButtonsInactiveColor"),
    CAMERA_OVERLAY_COLOR("cameraOverlayColor"),
    FINDER_LINE_COLOR("finderLineColor"),
    FINDER_LINE_WIDTH("finderLineWidth"),
    WORDBOX_HIGHLIGHT_COLOR("wordboxHighlightColor"),
    WORDBOX_HIGHLIGHT_ENABLED("wordboxHighlightEnabled"),

    //i18n
    CANCEL_BUTTON_TITLE("CancelButtonTitle"),
    ENABLE_CAMERA_EXPLANATION_TEXT("EnableCameraExplanationText"),
    ENABLE_CAMERA_BUTTON_TITLE("EnableCameraButtonTitle"),

    //Recognizer
    MINIMUM_NUMBER_OF_REQUIRED_FRAMES_WITH_EQUAL_RECOGNITION_RESULT("minimumNumberOfRequiredFramesWithEqualRecognitionResult"),
    MAXIMUM_NUMBER_OF_ACCUMULATED_FRAMES("maximumNumberOfAccumulatedFrames"),
    SUPPORTED_LANGUAGES("supportedLanguages"),
    OCR_RESOLUTION_LIMIT("ocrResolutionLimit"),

    //Buttons
    USE_BUTTONS_ALL_CAPS("useButtonsAllCaps")
}
