/*
 * Dagger factory for DefaultBusinessCardsImageProcessor. It holds one Provider per constructor
 * dependency. On each get it pulls a value from every provider and passes the four values to
 * newInstance. create builds the factory from the providers. newInstance calls the constructor
 * directly, so code that already holds the dependencies can skip the providers.
 */
package io.gallero.sdk.businesscard;

import dagger.internal.Factory;

import io.gallero.sdk.docprocessing.PageProcessor;
import io.gallero.sdk.ocr.OpticalCharacterRecognizer;
import io.gallero.sdk.persistence.PageFileStorage;
import io.gallero.sdk.textorientation.TextOrientationScanner;

import javax.inject.Provider;

public final class DefaultBusinessCardsImageProcessor_Factory implements Factory<DefaultBusinessCardsImageProcessor> {
  /**
   * Providers are queried at each get rather than at construction. A provider's own scoping
   * therefore decides whether the processors built by this factory share instances.
   */
  private final Provider<OpticalCharacterRecognizer> recognizerProvider;

  private final Provider<PageFileStorage> storageProvider;

  private final Provider<PageProcessor> processorProvider;

  private final Provider<TextOrientationScanner> scannerProvider;

  public DefaultBusinessCardsImageProcessor_Factory(
      Provider<OpticalCharacterRecognizer> recognizerProvider,
      Provider<PageFileStorage> storageProvider, Provider<PageProcessor> processorProvider,
      Provider<TextOrientationScanner> scannerProvider) {
    this.recognizerProvider = recognizerProvider;
    this.storageProvider = storageProvider;
    this.processorProvider = processorProvider;
    this.scannerProvider = scannerProvider;
  }

  @Override
  public DefaultBusinessCardsImageProcessor get() {
    // The argument order must match the constructor: recognizer, storage, processor, then scanner.
    // Each call builds a new processor.
    return newInstance(recognizerProvider.get(), storageProvider.get(), processorProvider.get(), scannerProvider.get());
  }

  public static DefaultBusinessCardsImageProcessor_Factory create(
      Provider<OpticalCharacterRecognizer> recognizerProvider,
      Provider<PageFileStorage> storageProvider, Provider<PageProcessor> processorProvider,
      Provider<TextOrientationScanner> scannerProvider) {
    return new DefaultBusinessCardsImageProcessor_Factory(recognizerProvider, storageProvider, processorProvider, scannerProvider);
  }

  public static DefaultBusinessCardsImageProcessor newInstance(
      OpticalCharacterRecognizer recognizer, PageFileStorage storage, PageProcessor processor,
      TextOrientationScanner scanner) {
    return new DefaultBusinessCardsImageProcessor(recognizer, storage, processor, scanner);
  }
}
