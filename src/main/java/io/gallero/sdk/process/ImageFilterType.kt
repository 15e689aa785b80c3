package io.gallero.sdk.process

/** The filters [ImageProcessor] applies to page images ([FilterOperation]). */
enum class ImageFilterType {
    /**
     * NONE still redraws into a new bitmap, using an identity colour matrix.
     */
    NONE,
    COLOR_ENHANCED,
    GRAYSCALE,
    BINARIZED
}
