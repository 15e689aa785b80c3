/*
 * Supplies a PayFormScanner to the dependency graph from a SapManager and a BlobManager, each
 * pulled from its provider and handed to the module's providesPayFormScanner through the static
 * helper. The static helper can also be called directly with already-resolved arguments, without
 * going through the providers.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sap.SapManager;
import io.gallero.sdk.blob.BlobManager;
import io.gallero.sdk.payformscanner.PayFormScanner;

import javax.inject.Provider;

public final class GalleroSdkModule_ProvidesPayFormScannerFactory implements Factory<PayFormScanner> {
  private final GalleroSdkModule module;

  private final Provider<SapManager> sapManagerProvider;

  private final Provider<BlobManager> blobManagerProvider;

  public GalleroSdkModule_ProvidesPayFormScannerFactory(GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider, Provider<BlobManager> blobManagerProvider) {
    this.module = module;
    this.sapManagerProvider = sapManagerProvider;
    this.blobManagerProvider = blobManagerProvider;
  }

  @Override
  public PayFormScanner get() {
    // The SapManager provider is invoked before the BlobManager provider, following Java's
    // left-to-right argument evaluation.
    return providesPayFormScanner(module, sapManagerProvider.get(), blobManagerProvider.get());
  }

  public static GalleroSdkModule_ProvidesPayFormScannerFactory create(GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider, Provider<BlobManager> blobManagerProvider) {
    return new GalleroSdkModule_ProvidesPayFormScannerFactory(module, sapManagerProvider, blobManagerProvider);
  }

  public static PayFormScanner providesPayFormScanner(GalleroSdkModule instance,
      SapManager sapManager, BlobManager blobManager) {
    // A null from the module is turned into a NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.providesPayFormScanner(sapManager, blobManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
