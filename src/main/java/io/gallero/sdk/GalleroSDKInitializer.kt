/*
 * Configures and starts the SDK through a chainable builder whose setters either record state on
 * the instance or write straight to default shared preferences or SdkStorageModule. initialize()
 * is the one step that applies the recorded state: it picks the logger, clears a stale license
 * key, loads native libraries, sets up SapSingleton, marks the SDK initialized for the whole
 * process, queues blob preparation on a background task and pushes detector, processor, OCR and
 * draft-extractor settings into GalleroSdkModule. Instance setters must therefore run before
 * initialize(). PrepareBlobsTask is an inner class, so besides its constructor copies it reads
 * some fields of the initializer that created it.
 */
package io.gallero.sdk

import android.app.Application
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.util.Log

import io.gallero.sap.IGalleroSDKLicenseErrorHandler
import io.gallero.sap.SdkLicenseInfo
import io.gallero.sdk.blob.BlobFactory
import io.gallero.sdk.blob.BlobManager
import io.gallero.sdk.blob.BlobType
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.core.contourdetector.ContourDetectorSettings
import io.gallero.sdk.di.GalleroSdkModule
import io.gallero.sdk.di.SdkStorageModule
import io.gallero.sdk.docprocessing.draft.DocumentDraftExtractor
import io.gallero.sdk.entity.Blob
import io.gallero.sdk.ocr.intelligence.OcrSettings
import io.gallero.sdk.persistence.PageStorageSettings
import io.gallero.sdk.process.ImageProcessor
import io.gallero.sdk.process.ImageProcessorSettings
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.util.log.DebugLog
import io.gallero.sdk.util.log.Logger
import io.gallero.sdk.util.log.LoggerProvider
import io.gallero.sdk.util.log.StubLogger

import java.io.File
import java.io.IOException
import java.util.ArrayList

import kotlin.jvm.JvmStatic

import org.apache.commons.io.FileUtils

class GalleroSDKInitializer {

    companion object {
        /**
         * Lives in the companion, so it is shared by every instance in the process; initialize()
         * sets it to true whatever license status comes back, and nothing shown resets it.
         */
        private var initialized = false

        @JvmStatic
        fun isInitialized() = initialized
    }

    private var licenseErrorHandler: IGalleroSDKLicenseErrorHandler? = null
    /**
     * False unless license() was called on this instance, in which case initialize() deletes any
     * key stored under GALLERO_SDK_LICENSE_KEY.
     */
    private var licenseSet: Boolean = false
    /**
     * Stays null unless logger() or withLogging(false) sets it, and initialize() then chooses a
     * fallback from useLog.
     */
    protected var logger: Logger? = null
    protected var useLog: Boolean = false

    /**
     * Each prepare flag selects a group of blob types for the background task; all default to
     * false, so nothing is fetched unless requested.
     */
    private var prepareChequeBlobs: Boolean = false
    private var prepareMRZBlobs: Boolean = false
    private var prepareOCRLanguagesBlobs: Boolean = false
    private var preparePayFormBlobs: Boolean = false
    private var prepareBlurEstimatorBlobs: Boolean = false
    private var prepareFilterPredictionBlobs: Boolean = false
    private var prepareIdCardScannerBlobs: Boolean = false
    private var prepareGenericTextRecognizerBlobs: Boolean = false
    private var prepareDcBlobs: Boolean = false
    private var documentDraftExtractor: DocumentDraftExtractor? = null
    /**
     * With ML_BASED the background task requires DOC_DETECTOR_MODEL in assets and throws if it is
     * missing.
     */
    private var contourDetectorType = ContourDetector.Type.EDGE_BASED
    /**
     * With ML_BASED the background task requires IMAGE_PROCESSOR_MODELS in assets and throws if it
     * is missing.
     */
    private var imageProcessorType = ImageProcessor.Type.BASE

    private var ocrSettings = OcrSettings.Builder().build()

    /**
     * Libraries load in the listed order, and a missing one makes System.loadLibrary throw
     * UnsatisfiedLinkError, which ends initialize() before SapSingleton is set up.
     */
    private fun loadNativeLibraries() {
        System.loadLibrary("jpgt")
        System.loadLibrary("lept")
        System.loadLibrary("tess")
        System.loadLibrary("tflite")
        System.loadLibrary("scanbotsdk")
    }

    private fun prepareBlobs(app: Application) {
        // Copies seven flags into the task when it is created; on SERIAL_EXECUTOR, tasks queued by
        // repeated initialize() calls run one after another rather than in parallel.
        PrepareBlobsTask(
            app,
            prepareOCRLanguagesBlobs,
            prepareMRZBlobs,
            prepareChequeBlobs,
            preparePayFormBlobs,
            prepareBlurEstimatorBlobs,
            prepareIdCardScannerBlobs,
            prepareGenericTextRecognizerBlobs
        ).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR)
    }

    /**
     * false installs a StubLogger and replaces any logger set earlier, so call logger() afterwards
     * to use a custom one; true leaves an explicit logger alone and otherwise lets initialize()
     * create a DebugLog.
     */
    fun withLogging(logEnabled: Boolean): GalleroSDKInitializer {
        if (logEnabled) {
            Log.w("Gallero SDK", "Logging enabled in non-debug build, consider switching it off")
        }
        useLog = logEnabled
        if (!useLog) {
            logger = StubLogger()
        }
        return this
    }

    fun contourDetectorType(contourDetectorType: ContourDetector.Type) =
        apply { this.contourDetectorType = contourDetectorType }

    fun imageProcessorType(imageProcessorType: ImageProcessor.Type) =
        apply { this.imageProcessorType = imageProcessorType }

    fun logger(logger: Logger): GalleroSDKInitializer {
        this.logger = logger
        return this
    }

    fun licenceErrorHandler(errHandler: IGalleroSDKLicenseErrorHandler): GalleroSDKInitializer {
        licenseErrorHandler = errHandler
        return this
    }

    /**
     * apply() writes the preference asynchronously; setting licenseSet is what keeps initialize()
     * from deleting the key again.
     */
    fun license(app: Application, licenseKey: String): GalleroSDKInitializer {
        PreferenceManager.getDefaultSharedPreferences(app)
            .edit()
            .putString("GALLERO_SDK_LICENSE_KEY", licenseKey)
            .apply()
        licenseSet = true

        return this
    }

    /**
     * Writes the shared module field at once, so it takes effect without initialize() and for
     * every instance, not only this one.
     */
    fun usePageStorageSettings(settings: PageStorageSettings) = apply {
        SdkStorageModule.pageStorageSettings = settings
    }

    fun documentDraftExtractor(extractor: DocumentDraftExtractor) = apply {
        documentDraftExtractor = extractor
    }

    fun useOcrSettings(settings: OcrSettings) = apply {
        this.ocrSettings = settings
    }

    /**
     * Like license(), this writes to preferences immediately, independent of initialize().
     */
    fun ocrBlobsPath(app: Application, path: String): GalleroSDKInitializer =
        apply {
            PreferenceManager.getDefaultSharedPreferences(app)
                .edit()
                .putString("GALLERO_SDK_OCR_BLOBS_PATH", path)
                .apply()
        }

    fun prepareOCRLanguagesBlobs(flag: Boolean): GalleroSDKInitializer {
        prepareOCRLanguagesBlobs = flag
        return this
    }

    fun prepareMRZBlobs(flag: Boolean): GalleroSDKInitializer {
        prepareMRZBlobs = flag
        return this
    }

    fun preparePayFormBlobs(flag: Boolean): GalleroSDKInitializer {
        preparePayFormBlobs = flag
        return this
    }

    fun prepareChequeBlobs(flag: Boolean): GalleroSDKInitializer {
        prepareChequeBlobs = flag
        return this
    }

    fun prepareBlurEstimatorBlobs(flag: Boolean): GalleroSDKInitializer {
        prepareBlurEstimatorBlobs = flag
        return this
    }

    fun prepareFilterPredictionBlobs(flag: Boolean): GalleroSDKInitializer {
        prepareFilterPredictionBlobs = flag
        return this
    }

    fun prepareDcBlobs(flag: Boolean): GalleroSDKInitializer {
        prepareDcBlobs = flag
        return this
    }

    fun prepareIdCardScannerBlobs(flag: Boolean): GalleroSDKInitializer = apply {
        prepareIdCardScannerBlobs = flag
    }

    fun prepareGenericTextRecognizerBlobs(flag: Boolean): GalleroSDKInitializer = apply {
        prepareGenericTextRecognizerBlobs = flag
    }

    /**
     * Stores only the File's path string, at once and without checking that the directory exists.
     */
    fun sdkFilesDirectory(app: Application, filesDirPath: File): GalleroSDKInitializer {
        PreferenceManager.getDefaultSharedPreferences(app)
            .edit()
            .putString("CUSTOM_SDK_FILES_PATH", filesDirPath.path)
            .apply()

        return this
    }

    fun initialize(app: Application): SdkLicenseInfo {
        // Precedence is an explicit logger (including the StubLogger from withLogging(false)),
        // then DebugLog when logging is on, else StubLogger; installing it first makes every later
        // step log through it.
        val logger = this.logger ?: if (useLog) DebugLog(app) else StubLogger()
        LoggerProvider.setLogger(logger)

        // When license() was not called on this instance, a key stored by an earlier run is
        // removed, so it is not picked up again.
        if (!licenseSet) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(app)
            //Removing license key from the preferences
            prefs.edit().remove("GALLERO_SDK_LICENSE_KEY").apply()
        }

        loadNativeLibraries()

        SapSingleton.initializeSapManager(app)
        val sapManager = SapSingleton.getInstance()
        // A handler is attached only when licenceErrorHandler() supplied one.
        licenseErrorHandler?.let { sapManager.setLicenceErrorHandler(it) }
        initialized = true
        // Queuing returns at once, so the license status below is read and returned without
        // waiting for any blob to be fetched.
        prepareBlobs(app)
        val sdkLicenseInfo = sapManager.licenseStatus
        LoggerProvider.getLogger().i(
            "GalleroSDKInitializer",
            "GalleroSDK license status : ${sdkLicenseInfo.status.name}"
        )

        // DI initialization
        GalleroSdkModule.documentDraftExtractor = documentDraftExtractor
        // These assignments replace values from any earlier initialize(); without useOcrSettings()
        // the OCR settings are those of a default OcrSettings.Builder().
        GalleroSdkModule.ocrSettings = ocrSettings
        GalleroSdkModule.contourDetectorSettings =
            ContourDetectorSettings.Builder().useType(contourDetectorType).build()
        GalleroSdkModule.imageProcessorSettings =
            ImageProcessorSettings.Builder().useType(imageProcessorType).build()
        return sdkLicenseInfo
    }

    inner class PrepareBlobsTask(
        val application: Application,
        val prepareOCRLanguagesBlobs: Boolean,
        val prepareMRZBlobs: Boolean,
        val prepareChequeBlobs: Boolean,
        val preparePayFormBlobs: Boolean,
        val prepareBlurEstimatorBlobs: Boolean,
        val prepareIdCardScannerBlobs: Boolean,
        val prepareGenericTextRecognizerBlobs: Boolean
    ) : AsyncTask<Void?, Void?, Void?>() {

        /**
         * Works through the blob groups in a fixed order, fetching each enabled group before
         * moving on. For example, with only OCR languages enabled, OCR_BLOBS and PDF_FONT are
         * collected together and then fetched one by one.
         */
        override fun doInBackground(vararg params: Void?): Void? {
            val sdk = GalleroSDK(application)
            val blobManager = sdk.blobManager()

            val blobFactory = sdk.blobFactory()

            val logger: Logger = LoggerProvider.getLogger()
            if (prepareOCRLanguagesBlobs) {
                fetchBlobs(
                    listOf(BlobType.OCR_BLOBS, BlobType.PDF_FONT),
                    blobFactory,
                    blobManager,
                    logger
                )
            }

            if (prepareMRZBlobs) {
                fetchBlobs(
                    listOf(BlobType.MRZ_CASCADE, BlobType.MRZ_TRAINEDDATA),
                    blobFactory,
                    blobManager,
                    logger
                )
            }

            if (prepareChequeBlobs) {
                fetchBlobs(
                    listOf(BlobType.CHEQUE_DIGIT_RECOGNITION_MODEL),
                    blobFactory,
                    blobManager,
                    logger
                )
            }

            if (preparePayFormBlobs) {
                fetchBlobs(listOf(BlobType.BANKS_DATA), blobFactory, blobManager, logger)
            }

            if (prepareBlurEstimatorBlobs) {
                fetchBlobs(listOf(BlobType.BLUR_ESTIMATOR_MODEL), blobFactory, blobManager, logger)
            }

            // This flag and the Dc flag below are not constructor parameters, so they are read
            // from the enclosing initializer when the task runs.
            if (prepareFilterPredictionBlobs) {
                fetchBlobs(
                    listOf(BlobType.FILTER_PREDICTION_MODEL),
                    blobFactory,
                    blobManager,
                    logger
                )
            }

            if (prepareDcBlobs) {
                fetchBlobs(listOf(BlobType.DC_FORM_MODELS), blobFactory, blobManager, logger)
            }

            // Unlike the groups above, this group and the three after it check assets first and
            // throw when the model is absent; the throw leaves doInBackground, so later groups and
            // cleanupDeprecatedBlobs are skipped.
            if (prepareIdCardScannerBlobs) {
                if (blobFactory.isAvailableInAssets(BlobType.IDCARD_SCANNER_MODELS)) {
                    fetchBlobs(
                        listOf(BlobType.IDCARD_SCANNER_MODELS),
                        blobFactory,
                        blobManager,
                        logger
                    )
                } else {
                    throw RuntimeException("Could not fetch IdCard Scanner Model blobs! Please, check that you added dependency on io.gallero:sdk-idcard-assets:VERSION")
                }
            }

            if (prepareGenericTextRecognizerBlobs) {
                if (blobFactory.isAvailableInAssets(BlobType.GENERIC_TEXT_RECOGNIZER_MODELS)) {
                    fetchBlobs(
                        listOf(BlobType.GENERIC_TEXT_RECOGNIZER_MODELS),
                        blobFactory,
                        blobManager,
                        logger
                    )
                } else {
                    throw RuntimeException("Could not fetch Generic text recognizer model blobs! Please, check that you added dependency on io.gallero:sdk-generictext-assets:VERSION")
                }
            }

            // contourDetectorType is read from the enclosing initializer at run time, as is
            // imageProcessorType below.
            if (contourDetectorType == ContourDetector.Type.ML_BASED) {
                if (blobFactory.isAvailableInAssets(BlobType.DOC_DETECTOR_MODEL)) {
                    fetchBlobs(
                        listOf(BlobType.DOC_DETECTOR_MODEL),
                        blobFactory,
                        blobManager,
                        logger
                    )
                } else {
                    throw RuntimeException("Could not fetch document detector Model blobs! Please, check that you added dependency on io.gallero:sdk-ml-docdetector:VERSION")
                }
            }

            if (imageProcessorType == ImageProcessor.Type.ML_BASED) {
                if (blobFactory.isAvailableInAssets(BlobType.IMAGE_PROCESSOR_MODELS)) {
                    fetchBlobs(
                        listOf(BlobType.IMAGE_PROCESSOR_MODELS),
                        blobFactory,
                        blobManager,
                        logger
                    )
                } else {
                    throw RuntimeException("Could not fetch image processor Model blobs! Please, check that you added dependency on io.gallero:sdk-ml-imageprocessor-assets:VERSION")
                }
            }

            // Reached only when no required asset check threw, so old barcode models are deleted
            // only after a run with no such failure.
            cleanupDeprecatedBlobs(blobManager)
            return null
        }

        /**
         * Deletes two barcode model files that BlobManager still locates; each deletion has its
         * own try, so an IOException from the first does not stop the second.
         */
        private fun cleanupDeprecatedBlobs(blobManager: BlobManager) {
            // Cleanup deprecated barcode scanner models
            try {
                FileUtils.deleteQuietly(blobManager.barcodeBinarizationModelFile)
            } catch (e: IOException) {
            }

            try {
                FileUtils.deleteQuietly(blobManager.barcodeDetectionModelFile)
            } catch (e: IOException) {
            }
        }

        private fun fetchBlobs(
            blobTypeList: List<BlobType>,
            blobFactory: BlobFactory,
            blobManager: BlobManager,
            logger: Logger
        ) {
            // Collects the blobs of every listed type before fetching any of them. An IOException
            // for one type is logged and skipped, so with OCR_BLOBS and PDF_FONT, a failure on
            // PDF_FONT still leaves the OCR blobs to be fetched.
            val blobs: MutableCollection<Blob> = ArrayList()
            for (blobType in blobTypeList) {
                try {
                    blobs.addAll(blobFactory.getBlobsForType(blobType))
                } catch (e: IOException) {
                    logger.logException(e)
                    logger.e("PrepareBlobsTask", "Could not fetch $blobType blobs!")
                }
            }
            fetchBlobs(blobs, blobManager, logger)
        }

        /**
         * Fetches blobs one at a time; an IOException is logged with both paths and the loop moves
         * on, while other exception types end the task.
         */
        private fun fetchBlobs(blobs: Collection<Blob>, blobManager: BlobManager, logger: Logger) {
            for (blob in blobs) {
                try {
                    blobManager.fetch(blob)
                } catch (e: IOException) {
                    logger.logException(e)
                    logger.e(
                        "PrepareBlobsTask",
                        "Could not fetch blob!\n Blob local path: ${blob.localPath}\n Blob remote path: ${blob.remotePath}"
                    )
                }
            }
        }
    }
}
