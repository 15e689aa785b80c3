/*
 * Business-card processor that the SDK module builds from an OCR recognizer, page file storage, a
 * page processor and a text-orientation scanner.
 */
package io.gallero.sdk.businesscard

import io.gallero.sdk.docprocessing.PageProcessor
import io.gallero.sdk.ocr.OpticalCharacterRecognizer
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.textorientation.TextOrientationScanner
import javax.inject.Inject

class DefaultBusinessCardsImageProcessor @Inject constructor(
    recognizer: OpticalCharacterRecognizer,
    storage: PageFileStorage,
    processor: PageProcessor,
    scanner: TextOrientationScanner
) : BusinessCardsImageProcessor
