package io.gallero.sdk.filterpredictor

import io.gallero.sap.SapManager
import io.gallero.sdk.blob.BlobManager

/**
 * Stand-in for the native filter prediction engine, which is not rebuilt here. The service graph
 * builds it, and nothing in the SDK calls it yet.
 */
@Suppress("UNUSED_PARAMETER")
class FilterPredictor(sapManager: SapManager, blobManager: BlobManager)
