/*
 * Checks three things: the document type enum's display names follow the device language, a
 * MIME-type lookup falls back to UNKNOWN, and Document equality disregards the name and page
 * count.
 */
package io.gallero.sdk.entity

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DocumentTypeTest {

    @Test
    fun displayNamesFollowTheDeviceLanguage() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals("Delivery note", DocumentType.DELIVERY_NOTE.getDisplayName(app))
        assertEquals("Will", DocumentType.WILL.getDisplayName(app))
        // Switching the qualifiers to German changes the resources that the same context resolves.
        RuntimeEnvironment.setQualifiers("de")
        assertEquals("Lieferschein", DocumentType.DELIVERY_NOTE.getDisplayName(app))
    }

    @Test
    fun mimeTypesMapToTypesWithUnknownAsFallback() {
        // The lookup accepts a plain token as well as a type/subtype string.
        assertEquals(DocumentType.PAY_SLIP, DocumentType.getByMimeType("payslip"))
        assertEquals(DocumentType.UNKNOWN, DocumentType.getByMimeType("application/x-other"))
    }

    @Test
    fun copiesOfADocumentAreOneEntryInAHashSet() {
        val document = Document(id = "7", name = "Invoice")
        // Both elements have id 7 and the set keeps one, so equals and hashCode disregard the
        // changed name and page count.
        assertEquals(1, hashSetOf(document, document.copy(name = "Invoice (2)", pagesCount = 3)).size)
    }
}
