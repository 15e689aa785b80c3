/*
 * Bundles a document with its pages and the PDF page size, FROM_IMAGE by default, as one
 * parcelable value.
 */
package io.gallero.sdk.entity

import android.os.Parcelable

import io.gallero.sdk.persistence.Page
import io.gallero.sdk.process.PDFPageSize

import kotlinx.parcelize.Parcelize

@Parcelize
data class DocumentDraft(
    @JvmField
    val document: Document,
    @JvmField
    val pages: List<Page>,
    @JvmField
    var pageSize: PDFPageSize = PDFPageSize.FROM_IMAGE
) : Parcelable
