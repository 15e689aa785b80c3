/*
 * Takes the document store strategy and the PageStorageProcessor as plain constructor parameters,
 * with no body.
 */
package io.gallero.sdk.persistence.cleanup

import io.gallero.sdk.persistence.DocumentStoreStrategy
import io.gallero.sdk.persistence.PageStorageProcessor

class Cleaner(documentStoreStrategy: DocumentStoreStrategy, pageStorageProcessor: PageStorageProcessor)
