/*
 * A DocumentDraftExtractor whose only dependency is a SharedPreferences instance.
 */
package io.gallero.sdk.docprocessing.draft

import android.content.SharedPreferences

class MultipleDocumentsDraftExtractor(preferences: SharedPreferences) : DocumentDraftExtractor
