/*
 * Built from the same two dependencies as SimpleComposer; BaseComposerFactory takes both.
 */
package io.gallero.sdk.docprocessing.compose

import io.gallero.sdk.persistence.DocumentStoreStrategy
import io.gallero.sdk.persistence.PageFileStorage

class JpegComposer(documentStoreStrategy: DocumentStoreStrategy, pageFileStorage: PageFileStorage)
