/*
 * Wires the PageStorageProcessor binding. A ContourDetector, a PageStorage, a DraftPageStorage, a
 * PageStorageSettings and an ImageProcessor are resolved in that order and passed to
 * GalleroSdkModule.providesPageStorageProcessor. The constructor and create() only store the
 * module and the five providers, so nothing is built until get(). Every get() resolves the
 * providers and calls the module method again, and a null result is refused.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.core.contourdetector.ContourDetector;
import io.gallero.sdk.persistence.DraftPageStorage;
import io.gallero.sdk.persistence.PageStorage;
import io.gallero.sdk.persistence.PageStorageProcessor;
import io.gallero.sdk.persistence.PageStorageSettings;
import io.gallero.sdk.process.ImageProcessor;

import javax.inject.Provider;

public final class GalleroSdkModule_ProvidesPageStorageProcessorFactory implements Factory<PageStorageProcessor> {
  private final GalleroSdkModule module;

  /**
   * ContourDetector and ImageProcessor are also requested by the page processor factory, so both
   * factories depend on the same two keys.
   */
  private final Provider<ContourDetector> contourDetectorProvider;

  private final Provider<PageStorage> pageStorageProvider;

  /**
   * PageStorage and DraftPageStorage are separate keys, and each needs its own binding for this
   * factory to resolve.
   */
  private final Provider<DraftPageStorage> draftPageStorageProvider;

  private final Provider<PageStorageSettings> pageStorageSettingsProvider;

  private final Provider<ImageProcessor> imageProcessorProvider;

  public GalleroSdkModule_ProvidesPageStorageProcessorFactory(GalleroSdkModule module,
      Provider<ContourDetector> contourDetectorProvider, Provider<PageStorage> pageStorageProvider,
      Provider<DraftPageStorage> draftPageStorageProvider,
      Provider<PageStorageSettings> pageStorageSettingsProvider,
      Provider<ImageProcessor> imageProcessorProvider) {
    this.module = module;
    this.contourDetectorProvider = contourDetectorProvider;
    this.pageStorageProvider = pageStorageProvider;
    this.draftPageStorageProvider = draftPageStorageProvider;
    this.pageStorageSettingsProvider = pageStorageSettingsProvider;
    this.imageProcessorProvider = imageProcessorProvider;
  }

  @Override
  public PageStorageProcessor get() {
    // Arguments are evaluated left to right. An exception from, say, the DraftPageStorage provider
    // stops the call before PageStorageSettings, ImageProcessor or the module method are reached.
    return providesPageStorageProcessor(module, contourDetectorProvider.get(), pageStorageProvider.get(), draftPageStorageProvider.get(), pageStorageSettingsProvider.get(), imageProcessorProvider.get());
  }

  public static GalleroSdkModule_ProvidesPageStorageProcessorFactory create(
      GalleroSdkModule module, Provider<ContourDetector> contourDetectorProvider,
      Provider<PageStorage> pageStorageProvider,
      Provider<DraftPageStorage> draftPageStorageProvider,
      Provider<PageStorageSettings> pageStorageSettingsProvider,
      Provider<ImageProcessor> imageProcessorProvider) {
    return new GalleroSdkModule_ProvidesPageStorageProcessorFactory(module, contourDetectorProvider, pageStorageProvider, draftPageStorageProvider, pageStorageSettingsProvider, imageProcessorProvider);
  }

  /**
   * Callable with dependencies already in hand. The argument order matches the module method, and
   * distinct parameter types make a swap a compile error.
   */
  public static PageStorageProcessor providesPageStorageProcessor(GalleroSdkModule instance,
      ContourDetector contourDetector, PageStorage pageStorage, DraftPageStorage draftPageStorage,
      PageStorageSettings pageStorageSettings, ImageProcessor imageProcessor) {
    // A null from the module method becomes a NullPointerException with this message instead of
    // being returned.
    return Preconditions.checkNotNull(instance.providesPageStorageProcessor(contourDetector, pageStorage, draftPageStorage, pageStorageSettings, imageProcessor),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
