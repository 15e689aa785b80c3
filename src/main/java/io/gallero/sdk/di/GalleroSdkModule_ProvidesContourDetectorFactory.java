/*
 * Supplies a ContourDetector by resolving a BlobManager and passing it to the module's
 * providesContourDetector method, which must not return null. Nothing is resolved when the factory
 * is created. The BlobManager is requested from its provider on each get(), and the module method
 * runs once per call.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.blob.BlobManager;
import io.gallero.sdk.core.contourdetector.ContourDetector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GalleroSdkModule_ProvidesContourDetectorFactory implements Factory<ContourDetector> {
  private final GalleroSdkModule module;

  private final Provider<BlobManager> blobManagerProvider;

  public GalleroSdkModule_ProvidesContourDetectorFactory(GalleroSdkModule module,
      Provider<BlobManager> blobManagerProvider) {
    this.module = module;
    this.blobManagerProvider = blobManagerProvider;
  }

  @Override
  public ContourDetector get() {
    return providesContourDetector(module, blobManagerProvider.get());
  }

  public static GalleroSdkModule_ProvidesContourDetectorFactory create(GalleroSdkModule module,
      Provider<BlobManager> blobManagerProvider) {
    return new GalleroSdkModule_ProvidesContourDetectorFactory(module, blobManagerProvider);
  }

  public static ContourDetector providesContourDetector(GalleroSdkModule instance,
      BlobManager blobManager) {
    // A null detector fails here with the message below, so code using this binding never receives
    // null from it.
    return Preconditions.checkNotNull(instance.providesContourDetector(blobManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
