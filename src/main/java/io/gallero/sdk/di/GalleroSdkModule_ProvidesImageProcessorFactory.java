/*
 * Supplies an ImageProcessor by passing a BlobManager to GalleroSdkModule.providesImageProcessor.
 * The page processor and page storage processor factories in this package both request this key.
 * Each get() calls the module method afresh.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.blob.BlobManager;
import io.gallero.sdk.process.ImageProcessor;

import javax.inject.Provider;

public final class GalleroSdkModule_ProvidesImageProcessorFactory implements Factory<ImageProcessor> {
  private final GalleroSdkModule module;

  private final Provider<BlobManager> blobManagerProvider;

  public GalleroSdkModule_ProvidesImageProcessorFactory(GalleroSdkModule module,
      Provider<BlobManager> blobManagerProvider) {
    this.module = module;
    this.blobManagerProvider = blobManagerProvider;
  }

  @Override
  public ImageProcessor get() {
    // The BlobManager is resolved on every call, and the result is not stored by this class.
    return providesImageProcessor(module, blobManagerProvider.get());
  }

  public static GalleroSdkModule_ProvidesImageProcessorFactory create(GalleroSdkModule module,
      Provider<BlobManager> blobManagerProvider) {
    return new GalleroSdkModule_ProvidesImageProcessorFactory(module, blobManagerProvider);
  }

  public static ImageProcessor providesImageProcessor(GalleroSdkModule instance,
      BlobManager blobManager) {
    // Null from the module method raises a NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.providesImageProcessor(blobManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
