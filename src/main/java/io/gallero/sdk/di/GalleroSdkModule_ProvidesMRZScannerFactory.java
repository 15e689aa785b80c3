/*
 * Supplies an MRZScanner by passing a SapManager and a BlobManager to
 * GalleroSdkModule.providesMRZScanner. The constructor and create() only keep the providers. Each
 * get() resolves both providers and calls the module method again, and a null result is refused.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sap.SapManager;
import io.gallero.sdk.blob.BlobManager;
import io.gallero.sdk.mrzscanner.MRZScanner;

import javax.inject.Provider;

public final class GalleroSdkModule_ProvidesMRZScannerFactory implements Factory<MRZScanner> {
  private final GalleroSdkModule module;

  private final Provider<SapManager> sapManagerProvider;

  private final Provider<BlobManager> blobManagerProvider;

  public GalleroSdkModule_ProvidesMRZScannerFactory(GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider, Provider<BlobManager> blobManagerProvider) {
    this.module = module;
    this.sapManagerProvider = sapManagerProvider;
    this.blobManagerProvider = blobManagerProvider;
  }

  @Override
  public MRZScanner get() {
    // The SapManager provider runs before the BlobManager provider because Java evaluates
    // arguments left to right. If the first throws, the second never runs.
    return providesMRZScanner(module, sapManagerProvider.get(), blobManagerProvider.get());
  }

  public static GalleroSdkModule_ProvidesMRZScannerFactory create(GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider, Provider<BlobManager> blobManagerProvider) {
    return new GalleroSdkModule_ProvidesMRZScannerFactory(module, sapManagerProvider, blobManagerProvider);
  }

  public static MRZScanner providesMRZScanner(GalleroSdkModule instance, SapManager sapManager,
      BlobManager blobManager) {
    // A null scanner becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.providesMRZScanner(sapManager, blobManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
