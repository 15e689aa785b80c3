package io.gallero.sdk.persistence

import android.app.Application
import java.io.File

/** Where the barcode screens save their pictures. */
class BarcodeFileStorage(private val application: Application) {

    /** Created when missing, as the savers write straight into it. */
    val barcodeImagesDirectory: File
        get() = File(application.filesDir, "barcode_images").apply { mkdirs() }
}
