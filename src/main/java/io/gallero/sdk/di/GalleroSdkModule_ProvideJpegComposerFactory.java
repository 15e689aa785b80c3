/*
 * Supplies JpegComposer instances by resolving a DocumentStoreStrategy and a PageFileStorage and
 * passing them to GalleroSdkModule.provideJpegComposer. The JpegComposer it yields is the type the
 * BaseComposerFactory binding takes as one of its inputs. Nothing is resolved until get is called.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.docprocessing.compose.JpegComposer;
import io.gallero.sdk.persistence.DocumentStoreStrategy;
import io.gallero.sdk.persistence.PageFileStorage;

import javax.inject.Provider;

public final class GalleroSdkModule_ProvideJpegComposerFactory implements Factory<JpegComposer> {
  private final GalleroSdkModule module;

  private final Provider<DocumentStoreStrategy> documentStoreStrategyProvider;

  private final Provider<PageFileStorage> pageFileStorageProvider;

  public GalleroSdkModule_ProvideJpegComposerFactory(GalleroSdkModule module,
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<PageFileStorage> pageFileStorageProvider) {
    this.module = module;
    this.documentStoreStrategyProvider = documentStoreStrategyProvider;
    this.pageFileStorageProvider = pageFileStorageProvider;
  }

  @Override
  public JpegComposer get() {
    // The strategy provider is queried before the storage provider. Neither is touched until a
    // composer is requested.
    return provideJpegComposer(module, documentStoreStrategyProvider.get(), pageFileStorageProvider.get());
  }

  public static GalleroSdkModule_ProvideJpegComposerFactory create(GalleroSdkModule module,
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<PageFileStorage> pageFileStorageProvider) {
    return new GalleroSdkModule_ProvideJpegComposerFactory(module, documentStoreStrategyProvider, pageFileStorageProvider);
  }

  public static JpegComposer provideJpegComposer(GalleroSdkModule instance,
      DocumentStoreStrategy documentStoreStrategy, PageFileStorage pageFileStorage) {
    // Rejects a null composer with a NullPointerException carrying the message below. The same
    // check applies when this static method is called directly with already-resolved dependencies.
    return Preconditions.checkNotNull(instance.provideJpegComposer(documentStoreStrategy, pageFileStorage), "Cannot return null from a non-@Nullable @Provides method");
  }
}
