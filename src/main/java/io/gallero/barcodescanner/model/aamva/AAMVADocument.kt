/*
 * Holds one AAMVA document result: its header values, an entry count and its subfiles, each with
 * its own fields, all passable between Android components as a Parcelable.
 */
package io.gallero.barcodescanner.model.aamva

import android.os.Parcelable
import io.gallero.barcodescanner.model.BarCodeFormattedResult
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the parcel code from the constructor properties only, so any field to be
 * carried must stay in the constructor.
 */
@Parcelize
data class AAMVADocument(
    @JvmField var headerRawString: String = "",
    @JvmField var fileType: String = "",
    @JvmField var issuerIdentificationNumber: String = "",
    @JvmField var AAMVAVersionNumber: String = "",
    @JvmField var jurisdictionVersionNumber: String = "",
    @JvmField var numberOfEntries: Int = 0,
    @JvmField var subfiles: List<AAMVADocumentSubfile> = listOf()
): BarCodeFormattedResult(DOCUMENT_FORMAT), Parcelable  {

    companion object {
        /**
         * Passed to the BarCodeFormattedResult constructor, this tag marks the format of every
         * instance.
         */
        const val DOCUMENT_FORMAT = "AAMVA"
    }

}
