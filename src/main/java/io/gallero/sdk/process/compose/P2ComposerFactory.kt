/*
 * Built by injection from DeviceUtils and the OCR, simple and JPEG composers, which are
 * constructor parameters only; the class declares no members.
 */
package io.gallero.sdk.process.compose

import io.gallero.sdk.docprocessing.compose.JpegComposer
import io.gallero.sdk.docprocessing.compose.SimpleComposer
import io.gallero.sdk.ocr.process.compose.OcrComposer
import io.gallero.sdk.util.device.DeviceUtils
import javax.inject.Inject

class P2ComposerFactory @Inject constructor(
    deviceUtils: DeviceUtils,
    ocrComposer: OcrComposer,
    simpleComposer: SimpleComposer,
    jpegComposer: JpegComposer
)
