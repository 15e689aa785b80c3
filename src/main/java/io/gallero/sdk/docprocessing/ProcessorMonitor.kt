/*
 * Generic over the watched item type; DocumentProcessor takes one for Document.
 */
package io.gallero.sdk.docprocessing

import io.gallero.sdk.persistence.DocumentStoreStrategy

class ProcessorMonitor<T>(documentStoreStrategy: DocumentStoreStrategy)
