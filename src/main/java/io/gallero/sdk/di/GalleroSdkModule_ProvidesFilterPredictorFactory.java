/*
 * Supplies a FilterPredictor by passing a SapManager and a BlobManager to
 * GalleroSdkModule.providesFilterPredictor. The factory stores only its providers. Each get()
 * resolves them and calls the module method again, with null results refused by the static helper.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sap.SapManager;
import io.gallero.sdk.blob.BlobManager;
import io.gallero.sdk.filterpredictor.FilterPredictor;

import javax.inject.Provider;

public final class GalleroSdkModule_ProvidesFilterPredictorFactory implements Factory<FilterPredictor> {
  private final GalleroSdkModule module;

  private final Provider<SapManager> sapManagerProvider;

  private final Provider<BlobManager> blobManagerProvider;

  public GalleroSdkModule_ProvidesFilterPredictorFactory(GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider, Provider<BlobManager> blobManagerProvider) {
    this.module = module;
    this.sapManagerProvider = sapManagerProvider;
    this.blobManagerProvider = blobManagerProvider;
  }

  @Override
  public FilterPredictor get() {
    // The SapManager provider is resolved before the BlobManager provider. A failure in the first
    // means the second is never asked.
    return providesFilterPredictor(module, sapManagerProvider.get(), blobManagerProvider.get());
  }

  public static GalleroSdkModule_ProvidesFilterPredictorFactory create(GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider, Provider<BlobManager> blobManagerProvider) {
    return new GalleroSdkModule_ProvidesFilterPredictorFactory(module, sapManagerProvider, blobManagerProvider);
  }

  public static FilterPredictor providesFilterPredictor(GalleroSdkModule instance,
      SapManager sapManager, BlobManager blobManager) {
    // A null from the module method raises a NullPointerException with this message instead of
    // being handed to dependents.
    return Preconditions.checkNotNull(instance.providesFilterPredictor(sapManager, blobManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
