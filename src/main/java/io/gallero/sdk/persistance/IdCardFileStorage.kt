package io.gallero.sdk.persistance

import android.app.Application
import java.io.File

/** Where the ID card screen saves the holder's photo and signature. */
class IdCardFileStorage(private val application: Application) {

    /** Created when asked for. */
    val idCardImagesDirectory: File
        get() = File(application.filesDir, "id_card_images").apply { mkdirs() }
}
