/*
 * Dagger module that wires the SDK's engines, storage, composers and processors. Most scanners are
 * built from two inputs: the licence manager, which comes from SapSingleton, and a BlobManager
 * that copies model files out of the assets. Bindings marked singleton exist once per component,
 * and GalleroSDK caches one component per application. The other bindings are built anew on each
 * injection, so two consumers of PageStorageProcessor, for instance, hold separate objects. The
 * statics documentDraftExtractor and ocrSettings are read when their binding runs, not when the
 * module is made.
 */
package io.gallero.sdk.di;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import dagger.Lazy;
import dagger.Module;
import dagger.Provides;

import io.gallero.multipleobjectsscanner.MultipleObjectsDetector;
import io.gallero.sap.SapManager;
import io.gallero.sdk.barcode.DefaultGalleroBarcodeDetector;
import io.gallero.sdk.barcode.GalleroBarcodeDetector;
import io.gallero.sdk.blob.BlobFactory;
import io.gallero.sdk.blob.BlobManager;
import io.gallero.sdk.businesscard.BusinessCardsImageProcessor;
import io.gallero.sdk.businesscard.DefaultBusinessCardsImageProcessor;
import io.gallero.sdk.chequescanner.ChequeScanner;
import io.gallero.sdk.connectivity.BlobsStorage;
import io.gallero.sdk.core.contourdetector.ContourDetector;
import io.gallero.sdk.core.contourdetector.ContourDetectorSettings;
import io.gallero.sdk.dcscanner.DCScanner;
import io.gallero.sdk.docprocessing.DocumentProcessor;
import io.gallero.sdk.docprocessing.PageProcessor;
import io.gallero.sdk.docprocessing.ProcessorMonitor;
import io.gallero.sdk.docprocessing.compose.BaseComposerFactory;
import io.gallero.sdk.docprocessing.compose.ComposerFactory;
import io.gallero.sdk.docprocessing.compose.JpegComposer;
import io.gallero.sdk.docprocessing.compose.SimpleComposer;
import io.gallero.sdk.docprocessing.draft.CombinedDocumentDraftExtractor;
import io.gallero.sdk.docprocessing.draft.DocumentDraftExtractor;
import io.gallero.sdk.docprocessing.draft.MultipleDocumentsDraftExtractor;
import io.gallero.sdk.entity.Document;
import io.gallero.sdk.filterpredictor.FilterPredictor;
import io.gallero.sdk.generictext.GenericTextRecognizer;
import io.gallero.sdk.hicscanner.HealthInsuranceCardScanner;
import io.gallero.sdk.idcardscanner.IdCardScanner;
import io.gallero.sdk.intelligence.ImageProcessorBitmapBinarizer;
import io.gallero.sdk.mrzscanner.MRZScanner;
import io.gallero.sdk.nfcscanner.passport.PassportNfcScanner;
import io.gallero.sdk.ocr.OpticalCharacterRecognizer;
import io.gallero.sdk.ocr.intelligence.OcrPdfRenderer;
import io.gallero.sdk.ocr.intelligence.OcrSettings;
import io.gallero.sdk.ocr.intelligence.TextRecognizerFactory;
import io.gallero.sdk.ocr.process.TextRecognition;
import io.gallero.sdk.ocr.process.compose.OcrComposer;
import io.gallero.sdk.payformscanner.PayFormScanner;
import io.gallero.sdk.persistance.IdCardFileStorage;
import io.gallero.sdk.persistance.NfcPassportFileStorage;
import io.gallero.sdk.persistence.BarcodeFileStorage;
import io.gallero.sdk.persistence.BlobStoreStrategy;
import io.gallero.sdk.persistence.DocumentStoreStrategy;
import io.gallero.sdk.persistence.DraftPageStorage;
import io.gallero.sdk.persistence.DraftPagesRepository;
import io.gallero.sdk.persistence.PageFileStorage;
import io.gallero.sdk.persistence.PageStorage;
import io.gallero.sdk.persistence.PageStorageProcessor;
import io.gallero.sdk.persistence.PageStorageSettings;
import io.gallero.sdk.persistence.cleanup.Cleaner;
import io.gallero.sdk.process.BlurEstimator;
import io.gallero.sdk.process.ImageProcessor;
import io.gallero.sdk.process.ImageProcessorSettings;
import io.gallero.sdk.process.PDFRenderer;
import io.gallero.sdk.process.compose.P2ComposerFactory;
import io.gallero.sdk.security.SapSingleton;
import io.gallero.sdk.textorientation.TextOrientationScanner;
import io.gallero.sdk.tiff.TIFFWriter;
import io.gallero.sdk.util.bitmap.BitmapLruCache;
import io.gallero.tiffwriter.NativeTIFFWriter;

import javax.inject.Singleton;

/**
 * The SDK's services. The statics are set by GalleroSDKInitializer.initialize(); until then they
 * hold the initializer's defaults.
 */
@Module
public class GalleroSdkModule {
    /** The app's own extractor, if it handed one to the initializer. */
    public static DocumentDraftExtractor documentDraftExtractor;
    /**
     * provideOcrSettings returns whatever this field holds when that singleton is first requested.
     * A later reassignment therefore does not reach a component that has already created it.
     */
    public static OcrSettings ocrSettings = new OcrSettings.Builder().build();
    /**
     * Starts as the edge-based type, the same value the builder uses when no type is set.
     */
    public static ContourDetectorSettings contourDetectorSettings =
            new ContourDetectorSettings.Builder().useType(ContourDetector.Type.EDGE_BASED).build();
    public static ImageProcessorSettings imageProcessorSettings =
            new ImageProcessorSettings.Builder().useType(ImageProcessor.Type.BASE).build();

    /**
     * The manager that GalleroSDKInitializer set up with the app's licence key, so every service
     * checks against the installed licence.
     */
    @Provides
    @Singleton
    public SapManager providesSapManager(Application application) {
        // Returns the process-wide instance rather than building a manager. A component rebuilt
        // for another application still receives the very same object.
        return SapSingleton.getInstance();
    }

    @Provides
    @Singleton
    public BitmapLruCache provideBitmapLruCache(ActivityManager activityManager) {
        // A singleton, so the DocumentProcessor objects built on each injection all share this one
        // bitmap cache.
        return new BitmapLruCache(activityManager);
    }

    @Provides
    public DocumentStoreStrategy provideDocumentStoreStrategy(Context context, SharedPreferences preferences) {
        // Unscoped: each consumer gets its own strategy object over the same application context
        // and preferences.
        return new DocumentStoreStrategy(context, preferences);
    }

    @Provides
    public BlobStoreStrategy providesBlobStoreStrategy(Application application, SharedPreferences preferences) {
        return new BlobStoreStrategy(application, preferences);
    }

    @Provides
    public BlobsStorage providesBlobsStorage(SharedPreferences preferences) {
        return new BlobsStorage(preferences);
    }

    @Provides
    public BlobFactory providesBlobFactory(BlobStoreStrategy blobStoreStrategy, BlobsStorage blobsStorage, AssetManager assetManager) {
        // BlobFactory and BlobManager are both unscoped, so each engine below gets its own
        // BlobManager with its own BlobFactory. They share only the asset manager and the
        // preferences, which are singletons.
        return new BlobFactory(blobStoreStrategy, blobsStorage, assetManager);
    }

    @Provides
    public BlobManager providesBlobManager(BlobStoreStrategy blobStoreStrategy, AssetManager assetManager, BlobFactory blobFactory) {
        return new BlobManager(blobStoreStrategy, assetManager, blobFactory);
    }

    @Provides
    public ContourDetector providesContourDetector(BlobManager blobManager) {
        // A new detector on each injection. PageStorageProcessor, PageProcessor and
        // GalleroSDK.contourDetector() therefore each hold a separate one.
        return new ContourDetector();
    }

    @Provides
    @Singleton
    public ImageProcessor providesImageProcessor(BlobManager blobManager) {
        // A singleton, so the PageStorageProcessor and PageProcessor objects, though built per
        // injection, share this one ImageProcessor.
        return new ImageProcessor();
    }

    @Provides
    public PageStorageProcessor providesPageStorageProcessor(ContourDetector contourDetector, PageStorage pageStorage,
            DraftPageStorage draftPageStorage, PageStorageSettings pageStorageSettings, ImageProcessor imageProcessor) {
        // Built per injection, so Cleaner and DraftPagesRepository each receive a separate
        // processor, and each processor has its own ContourDetector.
        return new PageStorageProcessor(contourDetector, pageStorage, draftPageStorage, pageStorageSettings, imageProcessor);
    }

    @Provides
    public SimpleComposer provideSimpleComposer(DocumentStoreStrategy documentStoreStrategy, PageFileStorage pageFileStorage) {
        return new SimpleComposer(documentStoreStrategy, pageFileStorage);
    }

    @Provides
    public JpegComposer provideJpegComposer(DocumentStoreStrategy documentStoreStrategy, PageFileStorage pageFileStorage) {
        return new JpegComposer(documentStoreStrategy, pageFileStorage);
    }

    @Provides
    public BaseComposerFactory provideBaseComposerFactory(SimpleComposer simpleComposer, JpegComposer jpegComposer) {
        // ComposerFactory receives this factory only as a Lazy. This factory and both its
        // composers are therefore built only when ComposerFactory first calls get() on it.
        return new BaseComposerFactory(simpleComposer, jpegComposer);
    }

    @Provides
    public OcrPdfRenderer.BitmapBinarizer providesBitmapBinarizer(ImageProcessorBitmapBinarizer binarizer) {
        // Exposes ImageProcessorBitmapBinarizer under the binarizer interface that OcrPdfRenderer
        // and TextRecognizerFactory ask for.
        return binarizer;
    }

    @Provides
    public OcrPdfRenderer provideOcrPdfRenderer(Context context, DocumentStoreStrategy documentStoreStrategy,
            BlobStoreStrategy blobStoreStrategy, PageFileStorage pageFileStorage, OcrPdfRenderer.BitmapBinarizer binarizer) {
        return new OcrPdfRenderer(context, documentStoreStrategy, blobStoreStrategy, pageFileStorage, binarizer);
    }

    @Provides
    @Singleton
    public OcrSettings provideOcrSettings() {
        // Takes the static as it stands at first request. OcrComposer and TextRecognizerFactory
        // then receive this same object for the life of the component.
        return ocrSettings;
    }

    @Provides
    public OcrComposer provideOcrComposer(DocumentStoreStrategy documentStoreStrategy, BlobManager blobManager,
            OcrPdfRenderer ocrPdfRenderer, SimpleComposer simpleComposer, SapManager sapManager, OcrSettings ocrSettings) {
        return new OcrComposer(documentStoreStrategy, blobManager, ocrPdfRenderer, simpleComposer, sapManager, ocrSettings);
    }

    @Provides
    public TextRecognizerFactory provideTextRecognizerFactory(SapManager sapManager, OcrPdfRenderer ocrPdfRenderer,
            DocumentStoreStrategy documentStoreStrategy, SimpleComposer simpleComposer, BlobStoreStrategy blobStoreStrategy,
            PageFileStorage pageFileStorage, OcrSettings ocrSettings, OcrPdfRenderer.BitmapBinarizer binarizer) {
        // Unscoped, but TextRecognition receives it as a Lazy. The factory, with its renderer and
        // composer, is built only when a TextRecognition first asks for it, and then once per
        // TextRecognition.
        return new TextRecognizerFactory(sapManager, ocrPdfRenderer, documentStoreStrategy, simpleComposer,
                blobStoreStrategy, pageFileStorage, ocrSettings, binarizer);
    }

    @Provides
    @Singleton
    public PayFormScanner providesPayFormScanner(SapManager sapManager, BlobManager blobManager) {
        // A singleton per component, so GalleroSDK.payFormScanner() and every injection return
        // this one instance, which keeps the BlobManager it was built with.
        return new PayFormScanner(sapManager, blobManager);
    }

    @Provides
    @Singleton
    public BlurEstimator providesBlurEstimator(SapManager sapManager, BlobManager blobManager) {
        return new BlurEstimator(sapManager, blobManager);
    }

    @Provides
    @Singleton
    public GalleroBarcodeDetector galleroBarcodeDetector(SapManager sapManager) {
        // Built without arguments; this is the object GalleroSDK.barcodeDetector() returns.
        return new DefaultGalleroBarcodeDetector();
    }

    @Provides
    @Singleton
    public MRZScanner providesMRZScanner(SapManager sapManager, BlobManager blobManager) {
        // A singleton, so the deferred GalleroSDK.getMrzScanner() yields the same scanner that
        // mrzScanner() returns once it has been built.
        return new MRZScanner(sapManager, blobManager);
    }

    @Provides
    @Singleton
    public TextOrientationScanner textOrientationRecognizer(SapManager sapManager, BlobManager blobManager) {
        return new TextOrientationScanner(sapManager, blobManager);
    }

    @Provides
    @Singleton
    public DCScanner providesDCScanner(SapManager sapManager, BlobManager blobManager) {
        return new DCScanner(sapManager, blobManager);
    }

    @Provides
    @Singleton
    public ChequeScanner providesChequeScanner(SapManager sapManager, BlobManager blobManager) {
        return new ChequeScanner(sapManager, blobManager);
    }

    @Provides
    @Singleton
    public HealthInsuranceCardScanner providesHICScanner(SapManager sapManager, BlobManager blobManager) {
        return new HealthInsuranceCardScanner(sapManager, blobManager);
    }

    @Provides
    @Singleton
    public FilterPredictor providesFilterPredictor(SapManager sapManager, BlobManager blobManager) {
        return new FilterPredictor(sapManager, blobManager);
    }

    @Provides
    @Singleton
    public MultipleObjectsDetector providesMultipleObjectsDetector(SapManager sapManager) {
        return new MultipleObjectsDetector(sapManager);
    }

    @Provides
    public TextRecognition providesTextRecognition(SapManager sapManager, Lazy<TextRecognizerFactory> textRecognizerFactory) {
        // Receives the recognizer factory as a Lazy, so building a TextRecognition does not build
        // the OCR rendering chain until it first asks for it.
        return new TextRecognition(sapManager, textRecognizerFactory);
    }

    @Provides
    public OpticalCharacterRecognizer ocrRecogniser(Context context, SapManager sapManager, TextRecognition textRecognition,
            BlobManager blobManager, PageFileStorage pageFileStorage) {
        // Unscoped: each injection makes a new recognizer and, with it, a new TextRecognition. The
        // business-card processor, being a singleton, keeps the one it was built with.
        return new OpticalCharacterRecognizer(context, sapManager, textRecognition, blobManager, pageFileStorage);
    }

    @Provides
    public PageProcessor providesPageProcessor(Context context, PageFileStorage pageFileStorage,
            ContourDetector contourDetector, ImageProcessor imageProcessor) {
        // Pairs a new ContourDetector with the shared singleton ImageProcessor.
        return new PageProcessor(context, pageFileStorage, contourDetector, imageProcessor);
    }

    @Provides
    @Singleton
    public BusinessCardsImageProcessor providesBusinessCardsProcessor(OpticalCharacterRecognizer recognizer,
            PageFileStorage pageFileStorage, PageProcessor pageProcessor, TextOrientationScanner textOrientationScanner) {
        // Built once per component; the recognizer and page processor it gets are fixed for the
        // life of the component.
        return new DefaultBusinessCardsImageProcessor(recognizer, pageFileStorage, pageProcessor, textOrientationScanner);
    }

    @Provides
    @Singleton
    public IdCardScanner provideIdCardScanner(SapManager sapManager, BlobManager blobManager) {
        return new IdCardScanner(sapManager, blobManager);
    }

    @Provides
    @Singleton
    public PassportNfcScanner providesPassportNfcScanner() {
        return new PassportNfcScanner();
    }

    @Provides
    public CombinedDocumentDraftExtractor provideCombinedDocumentDraftExtractor(DocumentStoreStrategy documentStoreStrategy,
            SharedPreferences preferences) {
        // The fallback extractor, used whenever the app handed none to the initializer.
        return new CombinedDocumentDraftExtractor(documentStoreStrategy, preferences);
    }

    @Provides
    public MultipleDocumentsDraftExtractor provideMultipleDocumentsDraftExtractor(SharedPreferences preferences) {
        return new MultipleDocumentsDraftExtractor(preferences);
    }

    /**
     * The app's extractor when it handed one to the initializer, else all pages in one document.
     */
    @Provides
    public DocumentDraftExtractor providesDocumentDraftExtractor(CombinedDocumentDraftExtractor combined,
            MultipleDocumentsDraftExtractor multiple) {
        // Reads the static on each injection, so an extractor set at any time reaches the
        // PDFRenderer objects built after that. Both parameters are built before this runs,
        // whichever one is returned.
        return documentDraftExtractor != null ? documentDraftExtractor : combined;
    }

    @Provides
    public ComposerFactory providesComposerFactory(SapManager sapManager, Lazy<BaseComposerFactory> baseComposerFactory,
            Lazy<P2ComposerFactory> p2ComposerFactory) {
        // Both composer factories arrive as Lazy, so each one is built only when ComposerFactory
        // first calls get() on it.
        return new ComposerFactory(sapManager, baseComposerFactory, p2ComposerFactory);
    }

    @Provides
    public ProcessorMonitor<Document> providesDocumentProcessorMonitor(DocumentStoreStrategy documentStoreStrategy) {
        // A new monitor for each DocumentProcessor, over the same kind of document store strategy.
        return new ProcessorMonitor<>(documentStoreStrategy);
    }

    @Provides
    public DocumentProcessor providesDocumentProcessor(SapManager sapManager, DocumentStoreStrategy documentStoreStrategy,
            BitmapLruCache bitmapLruCache, ComposerFactory composerFactory, ProcessorMonitor<Document> monitor) {
        return new DocumentProcessor(sapManager, documentStoreStrategy, bitmapLruCache, composerFactory, monitor);
    }

    @Provides
    public Cleaner provideCleaner(DocumentStoreStrategy documentStoreStrategy, PageStorageProcessor pageStorageProcessor) {
        // Each Cleaner gets its own PageStorageProcessor, and with it its own ContourDetector.
        return new Cleaner(documentStoreStrategy, pageStorageProcessor);
    }

    @Provides
    public PDFRenderer pdfRenderer(Context context, DocumentDraftExtractor documentDraftExtractor,
            DocumentProcessor documentProcessor, PageFileStorage pageFileStorage, Cleaner cleaner, SapManager sapManager) {
        // Assembled per injection from the chosen draft extractor, a new DocumentProcessor and a
        // new Cleaner. Building one PDFRenderer therefore builds that whole chain, while the
        // bitmap cache and ImageProcessor are shared.
        return new PDFRenderer(context, documentDraftExtractor, documentProcessor, pageFileStorage, cleaner, sapManager);
    }

    @Provides
    public DraftPagesRepository providesDraftPagesRepository(PageStorageProcessor pageStorageProcessor) {
        return new DraftPagesRepository(pageStorageProcessor);
    }

    @Provides
    public GenericTextRecognizer provideGenericTextScanner(SapManager sapManager, BlobManager blobManager) {
        // Unscoped, unlike the scanners above, so each injection builds a new recognizer with its
        // own BlobManager.
        return new GenericTextRecognizer(sapManager, blobManager);
    }

    @Provides
    public IdCardFileStorage providesIdCardFileStorage(Application application) {
        // This and the two file storages after it take only the application and are built anew on
        // each injection.
        return new IdCardFileStorage(application);
    }

    @Provides
    public NfcPassportFileStorage providesNfcPassportFileStorage(Application application) {
        return new NfcPassportFileStorage(application);
    }

    @Provides
    public BarcodeFileStorage providesBarcodeFileStorage(Application application) {
        return new BarcodeFileStorage(application);
    }

    @Provides
    public TIFFWriter providesTiffWriter() {
        // Binds TIFFWriter to the native writer; unscoped, so each injection gets a new writer.
        return new NativeTIFFWriter();
    }
}
