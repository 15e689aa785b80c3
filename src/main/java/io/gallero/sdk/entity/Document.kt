/*
 * A parcelable record of one scanned document: its name, date, page count, size, thumbnail, OCR
 * state, language, text and category. Identity rests on the id alone.
 */
package io.gallero.sdk.entity

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class Document(
    @JvmField var id: String = "",
    @JvmField var name: String = "",
    @JvmField var date: Long = 0L,
    @JvmField var pagesCount: Int = 0,
    @JvmField var size: Long = -1,
    @JvmField var thumbnailUri: String? = null,
    @JvmField var ocrStatus: OcrStatus = OcrStatus.NOT_SCHEDULED,
    @JvmField var language: Language? = null,
    @JvmField var ocrText: String? = null,
    @JvmField var documentType: DocumentType = DocumentType.UNKNOWN
) : Parcelable {

    /**
     * Only id is compared, so two copies with the same id but different names or OCR text count as
     * equal in sets and map keys.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is Document) return false
        return id == o.id
    }

    override fun hashCode(): Int = id.hashCode()

}
