package io.gallero.sdk.entity

import android.graphics.PointF
import android.os.Parcel
import io.gallero.sdk.core.contourdetector.DetectionResult
import io.gallero.sdk.persistence.Page
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DocumentDraftTest {

    @Test
    fun draftWithItsDocumentAndPagesTravelsThroughAParcel() {
        val page = Page("p1", listOf(PointF(0.1f, 0.2f), PointF(0.9f, 0.2f), PointF(0.9f, 0.8f), PointF(0.1f, 0.8f)), DetectionResult.OK)
        val draft = DocumentDraft(
            Document(id = "d1", name = "Invoice", pagesCount = 1, language = Language.values().first(), documentType = DocumentType.values()[5]),
            listOf(page)
        )

        val parcel = Parcel.obtain()
        parcel.writeParcelable(draft, 0)
        parcel.setDataPosition(0)
        val back = parcel.readParcelable<DocumentDraft>(DocumentDraft::class.java.classLoader)!!

        // Document compares by id alone, so its fields are compared through its text.
        assertEquals(draft.toString(), back.toString())
        assertEquals(listOf(page), back.pages)
    }
}
