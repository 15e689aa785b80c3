package io.gallero.sdk.persistance

import android.app.Application
import java.io.File

/** Where the passport chip screen saves the holder's photo. */
class NfcPassportFileStorage(private val application: Application) {

    /**
     * This getter does not create the directory, unlike the ID card and barcode ones.
     */
    val nfcPassportImagesDirectory: File
        get() = File(application.filesDir, "nfc_passport_images")
}
