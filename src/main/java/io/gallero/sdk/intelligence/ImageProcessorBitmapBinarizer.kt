/*
 * Implements OcrPdfRenderer's BitmapBinarizer over an ImageProcessor; @Inject lets Dagger build it
 * through ImageProcessorBitmapBinarizer_Factory.
 */
package io.gallero.sdk.intelligence

import io.gallero.sdk.ocr.intelligence.OcrPdfRenderer
import io.gallero.sdk.process.ImageProcessor
import javax.inject.Inject

class ImageProcessorBitmapBinarizer @Inject constructor(imageProcessor: ImageProcessor) :
    OcrPdfRenderer.BitmapBinarizer
