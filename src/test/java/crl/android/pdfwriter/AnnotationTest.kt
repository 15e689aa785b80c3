/*
 * Checks that an Annotation built against a PDFDocument serializes as a text annotation dictionary
 * with its rectangle and escaped contents. It also checks that the annotation is appended to the
 * document as its next indirect object.
 */
package crl.android.pdfwriter

import android.graphics.Rect
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnnotationTest {

    @Test
    fun annotationIsAnIndirectObjectOfItsDocumentWithEscapedText() {
        val document = PDFDocument()
        // The document takes object number 1 here, so the annotation must come out as object 2.
        // The expected contents show each parenthesis and the backslash gaining a leading
        // backslash.
        document.includeIndirectObject(document.newIndirectObject())

        val annotation = Annotation("Total (net) \\ 5", Rect(10, 20, 110, 70), document)

        val expected = "2 0 obj\n<<\n /Type /Annot\n /Subtype /Text\n /Rect [10 20 110 70]\n" +
            " /Contents (Total \\(net\\) \\\\ 5)\n>>\nendobj\n"
        assertEquals(expected, annotation.indirectObject.toString())
        assertEquals("1 0 obj\n<<\n>>\nendobj\n$expected", document.toString())
    }
}
