/*
 * Builds a BusinessCardsImageProcessor from four collaborators, an OpticalCharacterRecognizer, a
 * PageFileStorage, a PageProcessor and a TextOrientationScanner, each taken from its provider when
 * get() runs. The module's providesBusinessCardsProcessor method receives them in that order and
 * must return a non-null processor. The constructor and create only store the module and the four
 * providers, so a failing dependency shows up on the first get() and not at construction. Nothing
 * is cached here, and every get() resolves the dependencies and calls the module again.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.businesscard.BusinessCardsImageProcessor;
import io.gallero.sdk.docprocessing.PageProcessor;
import io.gallero.sdk.ocr.OpticalCharacterRecognizer;
import io.gallero.sdk.persistence.PageFileStorage;
import io.gallero.sdk.textorientation.TextOrientationScanner;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GalleroSdkModule_ProvidesBusinessCardsProcessorFactory implements Factory<BusinessCardsImageProcessor> {
  private final GalleroSdkModule module;

  private final Provider<OpticalCharacterRecognizer> opticalCharacterRecognizerProvider;

  private final Provider<PageFileStorage> pageFileStorageProvider;

  private final Provider<PageProcessor> pageProcessorProvider;

  private final Provider<TextOrientationScanner> textOrientationScannerProvider;

  public GalleroSdkModule_ProvidesBusinessCardsProcessorFactory(GalleroSdkModule module,
      Provider<OpticalCharacterRecognizer> opticalCharacterRecognizerProvider,
      Provider<PageFileStorage> pageFileStorageProvider, Provider<PageProcessor> pageProcessorProvider,
      Provider<TextOrientationScanner> textOrientationScannerProvider) {
    this.module = module;
    this.opticalCharacterRecognizerProvider = opticalCharacterRecognizerProvider;
    this.pageFileStorageProvider = pageFileStorageProvider;
    this.pageProcessorProvider = pageProcessorProvider;
    this.textOrientationScannerProvider = textOrientationScannerProvider;
  }

  @Override
  public BusinessCardsImageProcessor get() {
    // Providers are asked left to right, the recognizer first and the scanner last. If the
    // recognizer provider throws, the other three are never asked and the module method is not
    // reached.
    return providesBusinessCardsProcessor(module, opticalCharacterRecognizerProvider.get(), pageFileStorageProvider.get(), pageProcessorProvider.get(), textOrientationScannerProvider.get());
  }

  public static GalleroSdkModule_ProvidesBusinessCardsProcessorFactory create(
      GalleroSdkModule module,
      Provider<OpticalCharacterRecognizer> opticalCharacterRecognizerProvider,
      Provider<PageFileStorage> pageFileStorageProvider,
      Provider<PageProcessor> pageProcessorProvider,
      Provider<TextOrientationScanner> textOrientationScannerProvider) {
    return new GalleroSdkModule_ProvidesBusinessCardsProcessorFactory(module, opticalCharacterRecognizerProvider, pageFileStorageProvider, pageProcessorProvider, textOrientationScannerProvider);
  }

  public static BusinessCardsImageProcessor providesBusinessCardsProcessor(GalleroSdkModule instance,
      OpticalCharacterRecognizer opticalCharacterRecognizer, PageFileStorage pageFileStorage,
      PageProcessor pageProcessor, TextOrientationScanner textOrientationScanner) {
    // A null processor from the module stops here with a NullPointerException carrying the message
    // below.
    return Preconditions.checkNotNull(instance.providesBusinessCardsProcessor(opticalCharacterRecognizer, pageFileStorage, pageProcessor, textOrientationScanner), "Cannot return null from a non-@Nullable @Provides method");
  }
}
