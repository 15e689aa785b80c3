/*
 * Supplies a DCScanner to the dependency graph by passing a SapManager and a BlobManager to
 * GalleroSdkModule.providesDCScanner. create() and the constructor only store the module and the
 * two providers. Each get() resolves both providers and calls the module method again, so this
 * class keeps no scanner between calls.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sap.SapManager;
import io.gallero.sdk.blob.BlobManager;
import io.gallero.sdk.dcscanner.DCScanner;

import javax.inject.Provider;

public final class GalleroSdkModule_ProvidesDCScannerFactory implements Factory<DCScanner> {
  private final GalleroSdkModule module;

  private final Provider<SapManager> sapManagerProvider;

  private final Provider<BlobManager> blobManagerProvider;

  public GalleroSdkModule_ProvidesDCScannerFactory(GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider, Provider<BlobManager> blobManagerProvider) {
    this.module = module;
    this.sapManagerProvider = sapManagerProvider;
    this.blobManagerProvider = blobManagerProvider;
  }

  @Override
  public DCScanner get() {
    // Java evaluates arguments left to right, so the SapManager provider runs first. If it throws,
    // the BlobManager provider is never asked.
    return providesDCScanner(module, sapManagerProvider.get(), blobManagerProvider.get());
  }

  public static GalleroSdkModule_ProvidesDCScannerFactory create(GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider, Provider<BlobManager> blobManagerProvider) {
    return new GalleroSdkModule_ProvidesDCScannerFactory(module, sapManagerProvider, blobManagerProvider);
  }

  public static DCScanner providesDCScanner(GalleroSdkModule instance, SapManager sapManager,
      BlobManager blobManager) {
    // A null from the module method becomes a NullPointerException with this message instead of
    // reaching any dependent.
    return Preconditions.checkNotNull(instance.providesDCScanner(sapManager, blobManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
