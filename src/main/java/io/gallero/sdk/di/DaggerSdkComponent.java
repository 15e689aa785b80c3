/*
 * Builds and hands out the SDK's object graph. The builder collects three modules, initialize
 * wires a Provider for each dependency, and each interface method returns either a cached object
 * or a newly built one. Providers wrapped in DoubleCheck.provider create their object on the first
 * get() and return that same object afterwards, so they act as one-per-component singletons. Every
 * other accessor calls a module factory's static helper directly, so each call builds a new object
 * together with new copies of its unscoped dependencies. An accessor works only after build() has
 * run the constructor, because each accessor reads provider fields that initialize assigns.
 */
package io.gallero.sdk.di;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.gallero.multipleobjectsscanner.MultipleObjectsDetector;
import io.gallero.sap.SapManager;
import io.gallero.sdk.barcode.GalleroBarcodeDetector;
import io.gallero.sdk.blob.BlobFactory;
import io.gallero.sdk.blob.BlobManager;
import io.gallero.sdk.businesscard.BusinessCardsImageProcessor;
import io.gallero.sdk.chequescanner.ChequeScanner;
import io.gallero.sdk.connectivity.BlobsStorage;
import io.gallero.sdk.core.contourdetector.ContourDetector;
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
import io.gallero.sdk.intelligence.ImageProcessorBitmapBinarizer_Factory;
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
import io.gallero.sdk.process.PDFRenderer;
import io.gallero.sdk.process.compose.P2ComposerFactory;
import io.gallero.sdk.process.compose.P2ComposerFactory_Factory;
import io.gallero.sdk.textorientation.TextOrientationScanner;
import io.gallero.sdk.tiff.TIFFWriter;
import io.gallero.sdk.util.bitmap.BitmapLruCache;
import io.gallero.sdk.util.device.DeviceUtils;
import io.gallero.sdk.util.device.DeviceUtils_Factory;

import javax.inject.Provider;

/**
 * Which objects are shared is set by whether initialize wraps a provider in DoubleCheck, not by
 * the field declarations, so the field types alone do not tell a scoped dependency from an
 * unscoped one.
 */
public final class DaggerSdkComponent implements SdkComponent {
  private Provider<Application> applicationProvider;

  private Provider<SapManager> sapManagerProvider;

  private Provider<Context> contextProvider;

  private Provider<SharedPreferences> sharedPreferencesProvider;

  private Provider<ActivityManager> activityManagerProvider;

  private Provider<BitmapLruCache> bitmapLruCacheProvider;

  /**
   * Left unwrapped in initialize, so every get() returns a new DocumentStoreStrategy; here it is
   * only passed as a dependency into other factories.
   */
  private Provider<DocumentStoreStrategy> documentStoreStrategyProvider;

  private Provider<BlobStoreStrategy> blobStoreStrategyProvider;

  private Provider<AssetManager> assetManagerProvider;

  private Provider<BlobsStorage> blobsStorageProvider;

  private Provider<BlobFactory> blobFactoryProvider;

  private Provider<BlobManager> blobManagerProvider;

  private Provider<ContourDetector> contourDetectorProvider;

  private Provider<PageStorageSettings> pageStorageSettingsProvider;

  private Provider<PageStorage> pageStorageProvider;

  private Provider<DraftPageStorage> draftPageStorageProvider;

  private Provider<ImageProcessor> imageProcessorProvider;

  private Provider<PageStorageProcessor> pageStorageProcessorProvider;

  /**
   * Scoped, but built from the unscoped page storage processor provider;
   * providePageStorageProcessor() builds its own processor through the static helper instead of
   * using this provider chain.
   */
  private Provider<PageFileStorage> pageFileStorageProvider;

  private Provider<SimpleComposer> simpleComposerProvider;

  private Provider<JpegComposer> jpegComposerProvider;

  private Provider<BaseComposerFactory> baseComposerFactoryProvider;

  private Provider<DeviceUtils> deviceUtilsProvider;

  private Provider<ImageProcessorBitmapBinarizer> imageProcessorBitmapBinarizerProvider;

  private Provider<OcrPdfRenderer.BitmapBinarizer> bitmapBinarizerProvider;

  private Provider<OcrPdfRenderer> ocrPdfRendererProvider;

  private Provider<OcrSettings> ocrSettingsProvider;

  private Provider<OcrComposer> ocrComposerProvider;

  private Provider<P2ComposerFactory> p2ComposerFactoryProvider;

  private Provider<TextRecognizerFactory> textRecognizerFactoryProvider;

  private Provider<PayFormScanner> payFormScannerProvider;

  private Provider<BlurEstimator> blurEstimatorProvider;

  private Provider<GalleroBarcodeDetector> barcodeDetectorProvider;

  private Provider<MRZScanner> mrzScannerProvider;

  private Provider<TextOrientationScanner> textOrientationScannerProvider;

  private Provider<DCScanner> dcScannerProvider;

  private Provider<ChequeScanner> chequeScannerProvider;

  private Provider<HealthInsuranceCardScanner> hicScannerProvider;

  private Provider<FilterPredictor> filterPredictorProvider;

  private Provider<MultipleObjectsDetector> multipleObjectsDetectorProvider;

  private Provider<TextRecognition> textRecognitionProvider;

  private Provider<OpticalCharacterRecognizer> ocrRecogniserProvider;

  private Provider<PageProcessor> pageProcessorProvider;

  private Provider<BusinessCardsImageProcessor> businessCardsImageProcessorProvider;

  private Provider<IdCardScanner> idCardScannerProvider;

  private Provider<PassportNfcScanner> passportNfcScannerProvider;

  private final GalleroSdkModule galleroSdkModule;

  /**
   * Each call makes a new BlobStoreStrategy from the singleton Application and SharedPreferences.
   * blobManger() reaches this twice, once directly and once through blobFactory(), so one
   * BlobManager and its BlobFactory get two separate strategy objects.
   */
  private BlobStoreStrategy blobStoreStrategy() {
    return GalleroSdkModule_ProvidesBlobStoreStrategyFactory.providesBlobStoreStrategy(galleroSdkModule, applicationProvider.get(), sharedPreferencesProvider.get());
  }

  /**
   * A new BlobsStorage on each call; only the SharedPreferences behind it is shared.
   */
  private BlobsStorage blobsStorage() {
    return GalleroSdkModule_ProvidesBlobsStorageFactory.providesBlobsStorage(galleroSdkModule, sharedPreferencesProvider.get());
  }

  /**
   * The returned Builder must be given an AndroidModule and an SdkStorageModule before build()
   * succeeds.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each call creates its own DocumentStoreStrategy for the combined extractor through
   * documentStoreStrategy().
   */
  private CombinedDocumentDraftExtractor combinedDocumentDraftExtractor() {
    return GalleroSdkModule_ProvideCombinedDocumentDraftExtractorFactory.provideCombinedDocumentDraftExtractor(galleroSdkModule, documentStoreStrategy(), sharedPreferencesProvider.get());
  }

  /**
   * The base and P2 composer factories are passed as DoubleCheck.lazy wrappers. Neither is built
   * unless the module's method calls get() on it, and once built it is cached only inside that
   * Lazy. Each composerFactory() call makes new Lazy objects, so two results of this method never
   * share those factories.
   */
  private ComposerFactory composerFactory() {
    return GalleroSdkModule_ProvidesComposerFactoryFactory.providesComposerFactory(galleroSdkModule, sapManagerProvider.get(), DoubleCheck.lazy(baseComposerFactoryProvider), DoubleCheck.lazy(p2ComposerFactoryProvider));
  }

  /**
   * Both draft extractors are built on every call and handed to the module, which returns the
   * single DocumentDraftExtractor.
   */
  private DocumentDraftExtractor documentDraftExtractor() {
    return GalleroSdkModule_ProvidesDocumentDraftExtractorFactory.providesDocumentDraftExtractor(galleroSdkModule, combinedDocumentDraftExtractor(), multipleDocumentsDraftExtractor());
  }

  /**
   * Supplies the DocumentStoreStrategy for the direct accessors, new on every call. For example,
   * documentProcessor() reaches this twice, directly and through documentProcessorMonitor(), so
   * the processor and its monitor receive two different strategy instances.
   */
  private DocumentStoreStrategy documentStoreStrategy() {
    return GalleroSdkModule_ProvideDocumentStoreStrategyFactory.provideDocumentStoreStrategy(galleroSdkModule, contextProvider.get(), sharedPreferencesProvider.get());
  }

  private MultipleDocumentsDraftExtractor multipleDocumentsDraftExtractor() {
    return GalleroSdkModule_ProvideMultipleDocumentsDraftExtractorFactory.provideMultipleDocumentsDraftExtractor(galleroSdkModule, sharedPreferencesProvider.get());
  }

  private ProcessorMonitor<Document> documentProcessorMonitor() {
    return GalleroSdkModule_ProvidesDocumentProcessorMonitorFactory.providesDocumentProcessorMonitor(galleroSdkModule, documentStoreStrategy());
  }

  /**
   * textRecognizerFactoryProvider is unscoped and passed lazily, so a TextRecognizerFactory is
   * created only on the first get() of this Lazy, with its own fresh composer and strategy
   * objects; the next textRecognition() call makes a new Lazy.
   */
  private TextRecognition textRecognition() {
    return GalleroSdkModule_ProvidesTextRecognitionFactory.providesTextRecognition(galleroSdkModule, sapManagerProvider.get(), DoubleCheck.lazy(textRecognizerFactoryProvider));
  }

  @Override
  public GalleroBarcodeDetector barcodeDetector() {
    // The provider is DoubleCheck-wrapped, so every call returns the same detector for the
    // component's lifetime.
    return barcodeDetectorProvider.get();
  }

  @Override
  public BlobFactory blobFactory() {
    // A new BlobFactory on each call, built from a new strategy and a new BlobsStorage; it is not
    // taken from blobFactoryProvider.
    return GalleroSdkModule_ProvidesBlobFactoryFactory.providesBlobFactory(galleroSdkModule, blobStoreStrategy(), blobsStorage(), assetManagerProvider.get());
  }

  @Override
  public BlobManager blobManger() {
    // Calls blobFactory(), which makes its own strategy, so each call yields a new BlobManager
    // together with a new BlobFactory and two new BlobStoreStrategy objects.
    return GalleroSdkModule_ProvidesBlobManagerFactory.providesBlobManager(galleroSdkModule, blobStoreStrategy(), assetManagerProvider.get(), blobFactory());
  }

  @Override
  public BlurEstimator blurEstimator() {
    return blurEstimatorProvider.get();
  }

  @Override
  public BusinessCardsImageProcessor businessCardsImageProcessor() {
    // Scoped, so the same processor is returned on every call.
    return businessCardsImageProcessorProvider.get();
  }

  @Override
  public ChequeScanner chequeScanner() {
    return chequeScannerProvider.get();
  }

  @Override
  public Cleaner cleaner() {
    // New on each call, with a new DocumentStoreStrategy and a new PageStorageProcessor, which in
    // turn builds a new ContourDetector and BlobManager.
    return GalleroSdkModule_ProvideCleanerFactory.provideCleaner(galleroSdkModule, documentStoreStrategy(), providePageStorageProcessor());
  }

  @Override
  public ContourDetector contourDetector() {
    // Each call builds a new BlobManager through blobManger(), so two contour detectors from this
    // method never share a blob manager.
    return GalleroSdkModule_ProvidesContourDetectorFactory.providesContourDetector(galleroSdkModule, blobManger());
  }

  @Override
  public DCScanner dcScanner() {
    return dcScannerProvider.get();
  }

  @Override
  public DocumentProcessor documentProcessor() {
    // Takes the singleton SapManager and BitmapLruCache, but each call also builds a new
    // ComposerFactory, a new monitor and two new DocumentStoreStrategy objects.
    return GalleroSdkModule_ProvidesDocumentProcessorFactory.providesDocumentProcessor(galleroSdkModule, sapManagerProvider.get(), documentStoreStrategy(), bitmapLruCacheProvider.get(), composerFactory(), documentProcessorMonitor());
  }

  @Override
  public DraftPagesRepository draftPagesRepository() {
    // The repository is given a newly built PageStorageProcessor on each call.
    return GalleroSdkModule_ProvidesDraftPagesRepositoryFactory.providesDraftPagesRepository(galleroSdkModule, providePageStorageProcessor());
  }

  @Override
  public FilterPredictor filterPredictor() {
    return filterPredictorProvider.get();
  }

  @Override
  public GenericTextRecognizer genericTextRecognizer() {
    // New on each call, with its own new BlobManager; only the SapManager is shared.
    return GalleroSdkModule_ProvideGenericTextScannerFactory.provideGenericTextScanner(galleroSdkModule, sapManagerProvider.get(), blobManger());
  }

  @Override
  public HealthInsuranceCardScanner hicScanner() {
    return hicScannerProvider.get();
  }

  @Override
  public IdCardFileStorage idCardFileStorage() {
    // A new IdCardFileStorage on each call, made from the singleton Application.
    return GalleroSdkModule_ProvidesIdCardFileStorageFactory.providesIdCardFileStorage(galleroSdkModule, applicationProvider.get());
  }

  @Override
  public IdCardScanner idCardScanner() {
    return idCardScannerProvider.get();
  }

  @Override
  public ImageProcessor imageProcessor() {
    // Scoped, so this is the same ImageProcessor that the page storage processors, page processors
    // and the bitmap binarizer receive.
    return imageProcessorProvider.get();
  }

  @Override
  public MRZScanner mrzScanner() {
    return mrzScannerProvider.get();
  }

  @Override
  public MultipleObjectsDetector multipleObjectsDetector() {
    return multipleObjectsDetectorProvider.get();
  }

  @Override
  public NfcPassportFileStorage nfcPassportFileStorage() {
    return GalleroSdkModule_ProvidesNfcPassportFileStorageFactory.providesNfcPassportFileStorage(galleroSdkModule, applicationProvider.get());
  }

  @Override
  public OpticalCharacterRecognizer ocrRecogniser() {
    // Builds a new TextRecognition through textRecognition() and a new BlobManager on each call.
    // It calls the same static helper as GalleroSdkModule_OcrRecogniserFactory but does not go
    // through ocrRecogniserProvider; the PageFileStorage is the shared singleton.
    return GalleroSdkModule_OcrRecogniserFactory.ocrRecogniser(galleroSdkModule, contextProvider.get(), sapManagerProvider.get(), textRecognition(), blobManger(), pageFileStorageProvider.get());
  }

  @Override
  public PageProcessor pageProcessor() {
    // Each call gets a new ContourDetector, while the PageFileStorage and ImageProcessor are the
    // component-wide instances.
    return GalleroSdkModule_ProvidesPageProcessorFactory.providesPageProcessor(galleroSdkModule, contextProvider.get(), pageFileStorageProvider.get(), contourDetector(), imageProcessorProvider.get());
  }

  @Override
  public PassportNfcScanner passportNfcScanner() {
    return passportNfcScannerProvider.get();
  }

  @Override
  public PayFormScanner payFormScanner() {
    return payFormScannerProvider.get();
  }

  @Override
  public PDFRenderer pdfRenderer() {
    // Builds the draft extractor pair, a complete DocumentProcessor and a Cleaner, each with its
    // own strategies, so every call constructs that whole chain again.
    return GalleroSdkModule_PdfRendererFactory.pdfRenderer(galleroSdkModule, contextProvider.get(), documentDraftExtractor(), documentProcessor(), pageFileStorageProvider.get(), cleaner(), sapManagerProvider.get());
  }

  @Override
  public Application provideApplication() {
    return applicationProvider.get();
  }

  @Override
  public BarcodeFileStorage provideBarcodeFileStorage() {
    // New on each call, made from the singleton Application.
    return GalleroSdkModule_ProvidesBarcodeFileStorageFactory.providesBarcodeFileStorage(galleroSdkModule, applicationProvider.get());
  }

  @Override
  public Context provideContext() {
    return contextProvider.get();
  }

  @Override
  public DraftPageStorage provideDraftPageStorage() {
    return draftPageStorageProvider.get();
  }

  @Override
  public PageFileStorage providePageFileStorage() {
    return pageFileStorageProvider.get();
  }

  @Override
  public PageStorage providePageStorage() {
    return pageStorageProvider.get();
  }

  @Override
  public PageStorageProcessor providePageStorageProcessor() {
    // Each call builds a new ContourDetector, and through it a new BlobManager, while sharing the
    // scoped page storage, draft page storage, settings and image processor. The processor
    // returned here is a different object from any one obtained from pageStorageProcessorProvider.
    return GalleroSdkModule_ProvidesPageStorageProcessorFactory.providesPageStorageProcessor(galleroSdkModule, contourDetector(), pageStorageProvider.get(), draftPageStorageProvider.get(), pageStorageSettingsProvider.get(), imageProcessorProvider.get());
  }

  @Override
  public PageStorageSettings providePageStorageSettings() {
    return pageStorageSettingsProvider.get();
  }

  @Override
  public SapManager sapManager() {
    return sapManagerProvider.get();
  }

  @Override
  public TextOrientationScanner textOrientationScanner() {
    return textOrientationScannerProvider.get();
  }

  @Override
  public TIFFWriter tiffWriter() {
    // Needs nothing but the module, and returns a new writer on each call.
    return GalleroSdkModule_ProvidesTiffWriterFactory.providesTiffWriter(galleroSdkModule);
  }

  /**
   * The GalleroSdkModule is kept as a field because the private helpers and unscoped accessors
   * call its provide methods directly after construction.
   */
  private DaggerSdkComponent(AndroidModule androidModuleParam, GalleroSdkModule galleroSdkModuleParam, SdkStorageModule sdkStorageModuleParam) {
    this.galleroSdkModule = galleroSdkModuleParam;
    // initialize takes the module parameters rather than fields, and it must finish before any
    // accessor runs, because every accessor reads provider fields assigned there.
    initialize(androidModuleParam, galleroSdkModuleParam, sdkStorageModuleParam);
  }

  /**
   * Providers are assigned in dependency order. Each create call stores the provider objects given
   * to it, so a field must be assigned before any line that passes it; a field still null at that
   * point would be stored as null and fail with a NullPointerException at the first get(). Lines
   * wrapped in DoubleCheck.provider give scoped providers, and all others give a new instance per
   * get().
   */
  private void initialize(final AndroidModule androidModuleParam, final GalleroSdkModule galleroSdkModuleParam, final SdkStorageModule sdkStorageModuleParam) {
    this.applicationProvider = DoubleCheck.provider(AndroidModule_ProvidesApplicationFactory.create(androidModuleParam));
    // SapManager depends on the Application provider assigned just above. As a scoped provider, it
    // is shared by every scanner and composer below.
    this.sapManagerProvider = DoubleCheck.provider(GalleroSdkModule_ProvidesSapManagerFactory.create(galleroSdkModuleParam, applicationProvider));
    this.contextProvider = DoubleCheck.provider(AndroidModule_ProvidesContextFactory.create(androidModuleParam));
    this.sharedPreferencesProvider = DoubleCheck.provider(AndroidModule_ProvidesSharedPreferencesFactory.create(androidModuleParam));
    this.activityManagerProvider = DoubleCheck.provider(AndroidModule_ProvidesActivityManagerFactory.create(androidModuleParam));
    // One bitmap cache per component, built from the scoped ActivityManager on first use.
    this.bitmapLruCacheProvider = DoubleCheck.provider(GalleroSdkModule_ProvideBitmapLruCacheFactory.create(galleroSdkModuleParam, activityManagerProvider));
    // The document strategy, blob strategy, blobs storage, blob factory, blob manager and contour
    // detector providers below are unscoped, so each get() in a dependent factory makes new
    // objects all the way down this chain.
    this.documentStoreStrategyProvider = GalleroSdkModule_ProvideDocumentStoreStrategyFactory.create(galleroSdkModuleParam, contextProvider, sharedPreferencesProvider);
    this.blobStoreStrategyProvider = GalleroSdkModule_ProvidesBlobStoreStrategyFactory.create(galleroSdkModuleParam, applicationProvider, sharedPreferencesProvider);
    this.assetManagerProvider = DoubleCheck.provider(AndroidModule_ProvidesAssetManagerFactory.create(androidModuleParam));
    this.blobsStorageProvider = GalleroSdkModule_ProvidesBlobsStorageFactory.create(galleroSdkModuleParam, sharedPreferencesProvider);
    this.blobFactoryProvider = GalleroSdkModule_ProvidesBlobFactoryFactory.create(galleroSdkModuleParam, blobStoreStrategyProvider, blobsStorageProvider, assetManagerProvider);
    this.blobManagerProvider = GalleroSdkModule_ProvidesBlobManagerFactory.create(galleroSdkModuleParam, blobStoreStrategyProvider, assetManagerProvider, blobFactoryProvider);
    this.contourDetectorProvider = GalleroSdkModule_ProvidesContourDetectorFactory.create(galleroSdkModuleParam, blobManagerProvider);
    // The settings are scoped and shared by the page storage, the draft page storage and every
    // page storage processor.
    this.pageStorageSettingsProvider = DoubleCheck.provider(SdkStorageModule_ProvidePageStorageSettingsFactory.create(sdkStorageModuleParam));
    this.pageStorageProvider = DoubleCheck.provider(SdkStorageModule_ProvidePageStorageFactory.create(sdkStorageModuleParam, pageStorageSettingsProvider));
    this.draftPageStorageProvider = DoubleCheck.provider(SdkStorageModule_ProvideDraftPageStorageFactory.create(sdkStorageModuleParam, pageStorageSettingsProvider));
    this.imageProcessorProvider = DoubleCheck.provider(GalleroSdkModule_ProvidesImageProcessorFactory.create(galleroSdkModuleParam, blobManagerProvider));
    this.pageStorageProcessorProvider = GalleroSdkModule_ProvidesPageStorageProcessorFactory.create(galleroSdkModuleParam, contourDetectorProvider, pageStorageProvider, draftPageStorageProvider, pageStorageSettingsProvider, imageProcessorProvider);
    // The PageFileStorage singleton is created from the unscoped page storage processor provider
    // and the scoped page storage.
    this.pageFileStorageProvider = DoubleCheck.provider(SdkStorageModule_ProvidePageFileStorageFactory.create(sdkStorageModuleParam, pageStorageProcessorProvider, pageStorageProvider));
    this.simpleComposerProvider = GalleroSdkModule_ProvideSimpleComposerFactory.create(galleroSdkModuleParam, documentStoreStrategyProvider, pageFileStorageProvider);
    this.jpegComposerProvider = GalleroSdkModule_ProvideJpegComposerFactory.create(galleroSdkModuleParam, documentStoreStrategyProvider, pageFileStorageProvider);
    // The base composer factory receives the simple and JPEG composer providers, both of which are
    // unscoped.
    this.baseComposerFactoryProvider = GalleroSdkModule_ProvideBaseComposerFactoryFactory.create(galleroSdkModuleParam, simpleComposerProvider, jpegComposerProvider);
    // DeviceUtils and ImageProcessorBitmapBinarizer come from their own generated factories, not
    // from a module method; the module then exposes the binarizer as an
    // OcrPdfRenderer.BitmapBinarizer.
    this.deviceUtilsProvider = DeviceUtils_Factory.create(contextProvider);
    this.imageProcessorBitmapBinarizerProvider = ImageProcessorBitmapBinarizer_Factory.create(imageProcessorProvider);
    this.bitmapBinarizerProvider = GalleroSdkModule_ProvidesBitmapBinarizerFactory.create(galleroSdkModuleParam, imageProcessorBitmapBinarizerProvider);
    this.ocrPdfRendererProvider = GalleroSdkModule_ProvideOcrPdfRendererFactory.create(galleroSdkModuleParam, contextProvider, documentStoreStrategyProvider, blobStoreStrategyProvider, pageFileStorageProvider, bitmapBinarizerProvider);
    // The OCR settings are scoped, so the OCR composer and the text recognizer factory read the
    // same instance.
    this.ocrSettingsProvider = DoubleCheck.provider(GalleroSdkModule_ProvideOcrSettingsFactory.create(galleroSdkModuleParam));
    this.ocrComposerProvider = GalleroSdkModule_ProvideOcrComposerFactory.create(galleroSdkModuleParam, documentStoreStrategyProvider, blobManagerProvider, ocrPdfRendererProvider, simpleComposerProvider, sapManagerProvider, ocrSettingsProvider);
    // The P2 composer factory is built from DeviceUtils, the OCR composer and the simple and JPEG
    // composers; composerFactory() receives this provider lazily.
    this.p2ComposerFactoryProvider = P2ComposerFactory_Factory.create(deviceUtilsProvider, ocrComposerProvider, simpleComposerProvider, jpegComposerProvider);
    this.textRecognizerFactoryProvider = GalleroSdkModule_ProvideTextRecognizerFactoryFactory.create(galleroSdkModuleParam, sapManagerProvider, ocrPdfRendererProvider, documentStoreStrategyProvider, simpleComposerProvider, blobStoreStrategyProvider, pageFileStorageProvider, ocrSettingsProvider, bitmapBinarizerProvider);
    // Each scanner from here on is scoped and built from the shared SapManager, and most of them
    // also use the unscoped blob manager provider.
    this.payFormScannerProvider = DoubleCheck.provider(GalleroSdkModule_ProvidesPayFormScannerFactory.create(galleroSdkModuleParam, sapManagerProvider, blobManagerProvider));
    this.blurEstimatorProvider = DoubleCheck.provider(GalleroSdkModule_ProvidesBlurEstimatorFactory.create(galleroSdkModuleParam, sapManagerProvider, blobManagerProvider));
    this.barcodeDetectorProvider = DoubleCheck.provider(GalleroSdkModule_GalleroBarcodeDetectorFactory.create(galleroSdkModuleParam, sapManagerProvider));
    this.mrzScannerProvider = DoubleCheck.provider(GalleroSdkModule_ProvidesMRZScannerFactory.create(galleroSdkModuleParam, sapManagerProvider, blobManagerProvider));
    this.textOrientationScannerProvider = DoubleCheck.provider(GalleroSdkModule_TextOrientationRecognizerFactory.create(galleroSdkModuleParam, sapManagerProvider, blobManagerProvider));
    this.dcScannerProvider = DoubleCheck.provider(GalleroSdkModule_ProvidesDCScannerFactory.create(galleroSdkModuleParam, sapManagerProvider, blobManagerProvider));
    this.chequeScannerProvider = DoubleCheck.provider(GalleroSdkModule_ProvidesChequeScannerFactory.create(galleroSdkModuleParam, sapManagerProvider, blobManagerProvider));
    this.hicScannerProvider = DoubleCheck.provider(GalleroSdkModule_ProvidesHICScannerFactory.create(galleroSdkModuleParam, sapManagerProvider, blobManagerProvider));
    this.filterPredictorProvider = DoubleCheck.provider(GalleroSdkModule_ProvidesFilterPredictorFactory.create(galleroSdkModuleParam, sapManagerProvider, blobManagerProvider));
    this.multipleObjectsDetectorProvider = DoubleCheck.provider(GalleroSdkModule_ProvidesMultipleObjectsDetectorFactory.create(galleroSdkModuleParam, sapManagerProvider));
    // The text recognition provider is unscoped and feeds only ocrRecogniserProvider; the
    // ocrRecogniser() accessor builds its own TextRecognition instead.
    this.textRecognitionProvider = GalleroSdkModule_ProvidesTextRecognitionFactory.create(galleroSdkModuleParam, sapManagerProvider, textRecognizerFactoryProvider);
    this.ocrRecogniserProvider = GalleroSdkModule_OcrRecogniserFactory.create(galleroSdkModuleParam, contextProvider, sapManagerProvider, textRecognitionProvider, blobManagerProvider, pageFileStorageProvider);
    this.pageProcessorProvider = GalleroSdkModule_ProvidesPageProcessorFactory.create(galleroSdkModuleParam, contextProvider, pageFileStorageProvider, contourDetectorProvider, imageProcessorProvider);
    // Scoped, although it is built from the unscoped OCR recogniser and page processor providers
    // and the scoped text orientation scanner.
    this.businessCardsImageProcessorProvider = DoubleCheck.provider(GalleroSdkModule_ProvidesBusinessCardsProcessorFactory.create(galleroSdkModuleParam, ocrRecogniserProvider, pageFileStorageProvider, pageProcessorProvider, textOrientationScannerProvider));
    this.idCardScannerProvider = DoubleCheck.provider(GalleroSdkModule_ProvideIdCardScannerFactory.create(galleroSdkModuleParam, sapManagerProvider, blobManagerProvider));
    // The passport NFC scanner is scoped and needs only the module.
    this.passportNfcScannerProvider = DoubleCheck.provider(GalleroSdkModule_ProvidesPassportNfcScannerFactory.create(galleroSdkModuleParam));
  }

  /**
   * Each build() call makes a new, independent component with its own singletons, although modules
   * already stored in the builder are reused.
   */
  public static final class Builder {
    private AndroidModule androidModule;

    private GalleroSdkModule galleroSdkModule;

    private SdkStorageModule sdkStorageModule;

    /**
     * Private, so builder() is the only way to get a Builder.
     */
    private Builder() {
    }

    /**
     * checkNotNull throws a NullPointerException for null; calling this again replaces the module
     * set earlier.
     */
    public Builder androidModule(AndroidModule androidModule) {
      this.androidModule = Preconditions.checkNotNull(androidModule);
      return this;
    }

    /**
     * AndroidModule and SdkStorageModule are required: checkBuilderRequirement throws
     * IllegalStateException if either was never set. GalleroSdkModule is optional and falls back
     * to a default instance.
     */
    public SdkComponent build() {
      Preconditions.checkBuilderRequirement(androidModule, AndroidModule.class);
      // The default is stored in the builder field, so later build() calls on the same builder
      // reuse this one module instance.
      if (galleroSdkModule==null ) {
        this.galleroSdkModule =  new GalleroSdkModule();
      }
      // Checked after androidModule, so when both modules are missing the error names
      // AndroidModule.
      Preconditions.checkBuilderRequirement(sdkStorageModule, SdkStorageModule.class);
      return new DaggerSdkComponent(androidModule, galleroSdkModule, sdkStorageModule);
    }

    public Builder galleroSdkModule(GalleroSdkModule galleroSdkModule) {
      // Null is rejected here with a NullPointerException; leaving this unset lets build() supply
      // a default module.
      this.galleroSdkModule = Preconditions.checkNotNull(galleroSdkModule);
      return this;
    }

    public Builder sdkStorageModule(SdkStorageModule sdkStorageModule) {
      // Null is rejected with a NullPointerException; build() fails if this is never set.
      this.sdkStorageModule = Preconditions.checkNotNull(sdkStorageModule);
      return this;
    }
  }
}
