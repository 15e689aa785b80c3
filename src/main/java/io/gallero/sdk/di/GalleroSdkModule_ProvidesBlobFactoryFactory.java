/*
 * Assembles a BlobFactory from a BlobStoreStrategy, a BlobsStorage and the Android AssetManager,
 * which get() resolves from providers and passes to the module's providesBlobFactory method. The
 * BlobManager factory in this package takes a BlobFactory provider, so this factory sits upstream
 * of blob management in the graph. A null return from the module is rejected with a
 * NullPointerException rather than passed on.
 */
package io.gallero.sdk.di;

import android.content.res.AssetManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.blob.BlobFactory;
import io.gallero.sdk.connectivity.BlobsStorage;
import io.gallero.sdk.persistence.BlobStoreStrategy;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GalleroSdkModule_ProvidesBlobFactoryFactory implements Factory<BlobFactory> {
  private final GalleroSdkModule module;

  private final Provider<BlobStoreStrategy> blobStoreStrategyProvider;

  private final Provider<BlobsStorage> blobsStorageProvider;

  private final Provider<AssetManager> assetManagerProvider;

  public GalleroSdkModule_ProvidesBlobFactoryFactory(GalleroSdkModule module,
      Provider<BlobStoreStrategy> blobStoreStrategyProvider,
      Provider<BlobsStorage> blobsStorageProvider, Provider<AssetManager> assetManagerProvider) {
    this.module = module;
    this.blobStoreStrategyProvider = blobStoreStrategyProvider;
    this.blobsStorageProvider = blobsStorageProvider;
    this.assetManagerProvider = assetManagerProvider;
  }

  @Override
  public BlobFactory get() {
    // Providers are called left to right: the store strategy, then the blobs storage, then the
    // asset manager. If an earlier one throws, the later ones are never asked.
    return providesBlobFactory(module, blobStoreStrategyProvider.get(), blobsStorageProvider.get(), assetManagerProvider.get());
  }

  public static GalleroSdkModule_ProvidesBlobFactoryFactory create(GalleroSdkModule module,
      Provider<BlobStoreStrategy> blobStoreStrategyProvider,
      Provider<BlobsStorage> blobsStorageProvider, Provider<AssetManager> assetManagerProvider) {
    return new GalleroSdkModule_ProvidesBlobFactoryFactory(module, blobStoreStrategyProvider, blobsStorageProvider, assetManagerProvider);
  }

  public static BlobFactory providesBlobFactory(GalleroSdkModule instance,
      BlobStoreStrategy blobStoreStrategy, BlobsStorage blobsStorage, AssetManager assetManager) {
    return Preconditions.checkNotNull(instance.providesBlobFactory(blobStoreStrategy, blobsStorage, assetManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
