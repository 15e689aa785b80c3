package io.gallero.sdk.ocr.intelligence

/**
 * Settings for text recognition in documents, made with [Builder] and handed to the service graph.
 */
class OcrSettings private constructor() {

    class Builder {
        /**
         * The builder takes no options, and every call returns a new instance.
         */
        fun build() = OcrSettings()
    }
}
