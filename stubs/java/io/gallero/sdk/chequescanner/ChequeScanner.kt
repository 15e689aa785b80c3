package io.gallero.sdk.chequescanner

import io.gallero.sap.SapManager
import io.gallero.sdk.blob.BlobManager

/**
 * Stand-in for the native cheque recogniser, which is not rebuilt here. The service graph builds
 * it, and nothing in the SDK calls it yet.
 */
@Suppress("UNUSED_PARAMETER")
class ChequeScanner(sapManager: SapManager, blobManager: BlobManager)
