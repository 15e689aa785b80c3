/*
 * Wires the PageProcessor binding. A Context, a PageFileStorage, a ContourDetector and an
 * ImageProcessor are resolved in that order and passed to GalleroSdkModule.providesPageProcessor.
 * The constructor and create() only store the providers. Each get() resolves all four again and
 * calls the module method anew, and a null result is rejected with an exception.
 */
package io.gallero.sdk.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.core.contourdetector.ContourDetector;
import io.gallero.sdk.docprocessing.PageProcessor;
import io.gallero.sdk.persistence.PageFileStorage;
import io.gallero.sdk.process.ImageProcessor;

import javax.inject.Provider;

public final class GalleroSdkModule_ProvidesPageProcessorFactory implements Factory<PageProcessor> {
  private final GalleroSdkModule module;

  /**
   * Bound by the Context key, which is distinct from the Application key used by the file storage
   * factories. The graph therefore needs a Context binding for this one.
   */
  private final Provider<Context> contextProvider;

  private final Provider<PageFileStorage> pageFileStorageProvider;

  private final Provider<ContourDetector> contourDetectorProvider;

  /**
   * The same ImageProcessor key is requested by the page storage processor factory.
   */
  private final Provider<ImageProcessor> imageProcessorProvider;

  public GalleroSdkModule_ProvidesPageProcessorFactory(GalleroSdkModule module,
      Provider<Context> contextProvider, Provider<PageFileStorage> pageFileStorageProvider,
      Provider<ContourDetector> contourDetectorProvider,
      Provider<ImageProcessor> imageProcessorProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.pageFileStorageProvider = pageFileStorageProvider;
    this.contourDetectorProvider = contourDetectorProvider;
    this.imageProcessorProvider = imageProcessorProvider;
  }

  @Override
  public PageProcessor get() {
    // Providers are resolved left to right. If the ContourDetector lookup throws, for example, the
    // ImageProcessor is never requested and no PageProcessor is built.
    return providesPageProcessor(module, contextProvider.get(), pageFileStorageProvider.get(), contourDetectorProvider.get(), imageProcessorProvider.get());
  }

  public static GalleroSdkModule_ProvidesPageProcessorFactory create(GalleroSdkModule module,
      Provider<Context> contextProvider, Provider<PageFileStorage> pageFileStorageProvider,
      Provider<ContourDetector> contourDetectorProvider,
      Provider<ImageProcessor> imageProcessorProvider) {
    return new GalleroSdkModule_ProvidesPageProcessorFactory(module, contextProvider, pageFileStorageProvider, contourDetectorProvider, imageProcessorProvider);
  }

  public static PageProcessor providesPageProcessor(GalleroSdkModule instance, Context context,
      PageFileStorage pageFileStorage, ContourDetector contourDetector,
      ImageProcessor imageProcessor) {
    // A null PageProcessor becomes a NullPointerException with the message below.
    return Preconditions.checkNotNull(instance.providesPageProcessor(context, pageFileStorage, contourDetector, imageProcessor),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
