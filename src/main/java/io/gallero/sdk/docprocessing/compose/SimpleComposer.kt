/*
 * Paired with JpegComposer in BaseComposerFactory; both take identical constructor dependencies.
 */
package io.gallero.sdk.docprocessing.compose

import io.gallero.sdk.persistence.DocumentStoreStrategy
import io.gallero.sdk.persistence.PageFileStorage

class SimpleComposer(documentStoreStrategy: DocumentStoreStrategy, pageFileStorage: PageFileStorage)
