package io.gallero.sdk.ui.view.nfc

import android.graphics.Bitmap

/**
 * Given the holder's photo read from the passport chip (null when the chip gave none). The host
 * app names its class with NfcPassportConfiguration.setPassportPhotoSaveCallback; the screen makes
 * one instance through its no-argument constructor.
 */
interface PassportPhotoSaveCallback {
    /**
     * The image may be null. The implementing class needs an accessible no-argument constructor,
     * or the screen cannot make it.
     */
    fun onImageRetrieved(image: Bitmap?)
}
