package io.gallero.sdk.textorientation

import io.gallero.sap.SapManager
import io.gallero.sdk.blob.BlobManager

/**
 * Stand-in for the native text orientation engine, which is not rebuilt here. The service graph
 * builds it, and nothing in the SDK calls it yet.
 */
@Suppress("UNUSED_PARAMETER")
class TextOrientationScanner(sapManager: SapManager, blobManager: BlobManager)
