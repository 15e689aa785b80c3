package io.gallero.sdk.process

import io.gallero.sap.SapManager
import io.gallero.sdk.blob.BlobManager

/**
 * Stand-in for the native blur estimation engine, which is not rebuilt here. The service graph
 * builds it, and nothing in the SDK calls it yet.
 */
@Suppress("UNUSED_PARAMETER")
class BlurEstimator(sapManager: SapManager, blobManager: BlobManager)
