package io.gallero.sdk.blob

/**
 * The kinds of model and data files ("blobs") the engines use. Each kind is shipped in the app's
 * assets under blobs/<name in lower case>/.
 */
enum class BlobType {
    OCR_BLOBS,
    PDF_FONT,
    MRZ_CASCADE,
    MRZ_TRAINEDDATA,
    CHEQUE_DIGIT_RECOGNITION_MODEL,
    BANKS_DATA,
    BLUR_ESTIMATOR_MODEL,
    FILTER_PREDICTION_MODEL,
    DC_FORM_MODELS,
    IDCARD_SCANNER_MODELS,
    GENERIC_TEXT_RECOGNIZER_MODELS,
    DOC_DETECTOR_MODEL,
    IMAGE_PROCESSOR_MODELS;

    /**
     * lowercase() ignores the device locale. DOC_DETECTOR_MODEL always gives
     * blobs/doc_detector_model, so renaming a constant moves its folder.
     */
    val assetsFolder: String
        get() = "blobs/" + name.lowercase()
}
