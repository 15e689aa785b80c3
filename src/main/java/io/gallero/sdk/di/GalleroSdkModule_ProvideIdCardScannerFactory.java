/*
 * Supplies IdCardScanner instances by fetching a SapManager and a BlobManager from their providers
 * and passing them to GalleroSdkModule.provideIdCardScanner, which must not return null.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sap.SapManager;
import io.gallero.sdk.blob.BlobManager;
import io.gallero.sdk.idcardscanner.IdCardScanner;

import javax.inject.Provider;

public final class GalleroSdkModule_ProvideIdCardScannerFactory implements Factory<IdCardScanner> {
  private final GalleroSdkModule module;

  private final Provider<SapManager> sapManagerProvider;

  private final Provider<BlobManager> blobManagerProvider;

  /**
   * Stores references only; no provider is called during construction.
   */
  public GalleroSdkModule_ProvideIdCardScannerFactory(GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider, Provider<BlobManager> blobManagerProvider) {
    this.module = module;
    this.sapManagerProvider = sapManagerProvider;
    this.blobManagerProvider = blobManagerProvider;
  }

  @Override
  public IdCardScanner get() {
    // Both providers are queried on every call, in declaration order. Any scoping of the scanner
    // therefore depends on the providers and on whatever wraps this factory.
    return provideIdCardScanner(module, sapManagerProvider.get(), blobManagerProvider.get());
  }

  public static GalleroSdkModule_ProvideIdCardScannerFactory create(GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider, Provider<BlobManager> blobManagerProvider) {
    return new GalleroSdkModule_ProvideIdCardScannerFactory(module, sapManagerProvider, blobManagerProvider);
  }

  public static IdCardScanner provideIdCardScanner(GalleroSdkModule instance, SapManager sapManager,
      BlobManager blobManager) {
    // Throws NullPointerException with this message when the module returns null.
    return Preconditions.checkNotNull(instance.provideIdCardScanner(sapManager, blobManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
