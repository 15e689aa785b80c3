/*
 * Takes a SapManager and a Dagger Lazy, which builds the TextRecognizerFactory on its first get().
 */
package io.gallero.sdk.ocr.process

import dagger.Lazy
import io.gallero.sap.SapManager
import io.gallero.sdk.ocr.intelligence.TextRecognizerFactory

class TextRecognition(sapManager: SapManager, textRecognizerFactory: Lazy<TextRecognizerFactory>)
