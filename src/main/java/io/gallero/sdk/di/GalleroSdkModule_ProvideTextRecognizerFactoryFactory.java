/*
 * Builds a TextRecognizerFactory from eight collaborators by resolving each provider and passing
 * the results, in a fixed order, to the module's provideTextRecognizerFactory method. The
 * constructor only stores the module and the providers, and nothing is resolved until get() runs,
 * so creating this factory never touches the rest of the graph. The static
 * provideTextRecognizerFactory adds a null check around the module call and can be called directly
 * with objects that are already built. Each get() makes a new module call, and the recognizer
 * factory is not cached here.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sap.SapManager;
import io.gallero.sdk.docprocessing.compose.SimpleComposer;
import io.gallero.sdk.ocr.intelligence.OcrPdfRenderer;
import io.gallero.sdk.ocr.intelligence.OcrSettings;
import io.gallero.sdk.ocr.intelligence.TextRecognizerFactory;
import io.gallero.sdk.persistence.BlobStoreStrategy;
import io.gallero.sdk.persistence.DocumentStoreStrategy;
import io.gallero.sdk.persistence.PageFileStorage;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GalleroSdkModule_ProvideTextRecognizerFactoryFactory implements Factory<TextRecognizerFactory> {
  private final GalleroSdkModule module;

  private final Provider<SapManager> sapManagerProvider;

  private final Provider<OcrPdfRenderer> ocrPdfRendererProvider;

  private final Provider<DocumentStoreStrategy> documentStoreStrategyProvider;

  private final Provider<SimpleComposer> simpleComposerProvider;

  private final Provider<BlobStoreStrategy> blobStoreStrategyProvider;

  private final Provider<PageFileStorage> pageFileStorageProvider;

  private final Provider<OcrSettings> ocrSettingsProvider;

  // The binarizer nested in OcrPdfRenderer has its own provider here, so it is resolved separately
  // from the renderer provider.
  private final Provider<OcrPdfRenderer.BitmapBinarizer> bitmapBinarizerProvider;

  public GalleroSdkModule_ProvideTextRecognizerFactoryFactory(GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider, Provider<OcrPdfRenderer> ocrPdfRendererProvider,
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<SimpleComposer> simpleComposerProvider,
      Provider<BlobStoreStrategy> blobStoreStrategyProvider,
      Provider<PageFileStorage> pageFileStorageProvider, Provider<OcrSettings> ocrSettingsProvider,
      Provider<OcrPdfRenderer.BitmapBinarizer> bitmapBinarizerProvider) {
    this.module = module;
    this.sapManagerProvider = sapManagerProvider;
    this.ocrPdfRendererProvider = ocrPdfRendererProvider;
    this.documentStoreStrategyProvider = documentStoreStrategyProvider;
    this.simpleComposerProvider = simpleComposerProvider;
    this.blobStoreStrategyProvider = blobStoreStrategyProvider;
    this.pageFileStorageProvider = pageFileStorageProvider;
    this.ocrSettingsProvider = ocrSettingsProvider;
    this.bitmapBinarizerProvider = bitmapBinarizerProvider;
  }

  @Override
  public TextRecognizerFactory get() {
    // All eight providers are resolved on every call, left to right in argument order. If any
    // provider throws, the call stops before the module method runs.
    return provideTextRecognizerFactory(module, sapManagerProvider.get(), ocrPdfRendererProvider.get(), documentStoreStrategyProvider.get(), simpleComposerProvider.get(), blobStoreStrategyProvider.get(), pageFileStorageProvider.get(), ocrSettingsProvider.get(), bitmapBinarizerProvider.get());
  }

  // Static entry point for the component wiring. It takes the same nine arguments as the
  // constructor and resolves nothing itself.
  public static GalleroSdkModule_ProvideTextRecognizerFactoryFactory create(GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider, Provider<OcrPdfRenderer> ocrPdfRendererProvider,
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<SimpleComposer> simpleComposerProvider,
      Provider<BlobStoreStrategy> blobStoreStrategyProvider,
      Provider<PageFileStorage> pageFileStorageProvider, Provider<OcrSettings> ocrSettingsProvider,
      Provider<OcrPdfRenderer.BitmapBinarizer> bitmapBinarizerProvider) {
    return new GalleroSdkModule_ProvideTextRecognizerFactoryFactory(module, sapManagerProvider, ocrPdfRendererProvider, documentStoreStrategyProvider, simpleComposerProvider, blobStoreStrategyProvider, pageFileStorageProvider, ocrSettingsProvider, bitmapBinarizerProvider);
  }

  public static TextRecognizerFactory provideTextRecognizerFactory(GalleroSdkModule instance,
      SapManager sapManager, OcrPdfRenderer ocrPdfRenderer,
      DocumentStoreStrategy documentStoreStrategy, SimpleComposer simpleComposer,
      BlobStoreStrategy blobStoreStrategy, PageFileStorage pageFileStorage,
      OcrSettings ocrSettings, OcrPdfRenderer.BitmapBinarizer bitmapBinarizer) {
    // A null from the module method raises a NullPointerException with the message below, so null
    // never reaches the graph.
    return Preconditions.checkNotNull(instance.provideTextRecognizerFactory(sapManager, ocrPdfRenderer, documentStoreStrategy, simpleComposer, blobStoreStrategy, pageFileStorage, ocrSettings, bitmapBinarizer), "Cannot return null from a non-@Nullable @Provides method");
  }
}
