/*
 * Groups one subfile's type, raw header and fields so an AAMVADocument can hold a list of them,
 * parcelable through Parcelize.
 */
package io.gallero.barcodescanner.model.aamva

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class AAMVADocumentSubfile(
    @JvmField var subFileType: String = "",
    @JvmField var subFileRawHeader: String = "",
    @JvmField var fields: List<AAMVADocumentSubfileField> = listOf()
) : Parcelable
