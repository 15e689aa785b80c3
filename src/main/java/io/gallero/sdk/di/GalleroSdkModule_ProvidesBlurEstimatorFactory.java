/*
 * Supplies a BlurEstimator by resolving a SapManager and a BlobManager and passing both to the
 * module's providesBlurEstimator method. The cheque scanner factory in this package takes the same
 * pair of dependencies. Like the other factories here, it resolves both providers on every get()
 * call and rejects a null result.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sap.SapManager;
import io.gallero.sdk.blob.BlobManager;
import io.gallero.sdk.process.BlurEstimator;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GalleroSdkModule_ProvidesBlurEstimatorFactory implements Factory<BlurEstimator> {
  private final GalleroSdkModule module;

  private final Provider<SapManager> sapManagerProvider;

  private final Provider<BlobManager> blobManagerProvider;

  public GalleroSdkModule_ProvidesBlurEstimatorFactory(GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider, Provider<BlobManager> blobManagerProvider) {
    this.module = module;
    this.sapManagerProvider = sapManagerProvider;
    this.blobManagerProvider = blobManagerProvider;
  }

  @Override
  public BlurEstimator get() {
    // The SapManager provider is asked before the BlobManager provider, so the BlobManager chain
    // starts only after the SapManager has been obtained.
    return providesBlurEstimator(module, sapManagerProvider.get(), blobManagerProvider.get());
  }

  public static GalleroSdkModule_ProvidesBlurEstimatorFactory create(GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider, Provider<BlobManager> blobManagerProvider) {
    return new GalleroSdkModule_ProvidesBlurEstimatorFactory(module, sapManagerProvider, blobManagerProvider);
  }

  public static BlurEstimator providesBlurEstimator(GalleroSdkModule instance,
      SapManager sapManager, BlobManager blobManager) {
    return Preconditions.checkNotNull(instance.providesBlurEstimator(sapManager, blobManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
