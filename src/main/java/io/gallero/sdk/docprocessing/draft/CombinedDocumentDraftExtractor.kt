/*
 * A DocumentDraftExtractor that, unlike MultipleDocumentsDraftExtractor, also takes the document
 * store strategy besides preferences.
 */
package io.gallero.sdk.docprocessing.draft

import android.content.SharedPreferences
import io.gallero.sdk.persistence.DocumentStoreStrategy

class CombinedDocumentDraftExtractor(
    documentStoreStrategy: DocumentStoreStrategy,
    preferences: SharedPreferences
) : DocumentDraftExtractor
