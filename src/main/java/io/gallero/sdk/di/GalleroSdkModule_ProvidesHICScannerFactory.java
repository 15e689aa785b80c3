/*
 * Supplies a HealthInsuranceCardScanner by passing a SapManager and a BlobManager to
 * GalleroSdkModule.providesHICScanner. create() and the constructor only store the providers.
 * Every get() resolves both providers and invokes the module method anew, so no scanner is kept
 * here.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sap.SapManager;
import io.gallero.sdk.blob.BlobManager;
import io.gallero.sdk.hicscanner.HealthInsuranceCardScanner;

import javax.inject.Provider;

public final class GalleroSdkModule_ProvidesHICScannerFactory implements Factory<HealthInsuranceCardScanner> {
  private final GalleroSdkModule module;

  private final Provider<SapManager> sapManagerProvider;

  private final Provider<BlobManager> blobManagerProvider;

  public GalleroSdkModule_ProvidesHICScannerFactory(GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider, Provider<BlobManager> blobManagerProvider) {
    this.module = module;
    this.sapManagerProvider = sapManagerProvider;
    this.blobManagerProvider = blobManagerProvider;
  }

  @Override
  public HealthInsuranceCardScanner get() {
    // Arguments are evaluated left to right, so the SapManager is obtained first. An exception
    // there skips the BlobManager lookup and the module call.
    return providesHICScanner(module, sapManagerProvider.get(), blobManagerProvider.get());
  }

  public static GalleroSdkModule_ProvidesHICScannerFactory create(GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider, Provider<BlobManager> blobManagerProvider) {
    return new GalleroSdkModule_ProvidesHICScannerFactory(module, sapManagerProvider, blobManagerProvider);
  }

  public static HealthInsuranceCardScanner providesHICScanner(GalleroSdkModule instance,
      SapManager sapManager, BlobManager blobManager) {
    // Null is turned into a NullPointerException with this message rather than returned.
    return Preconditions.checkNotNull(instance.providesHICScanner(sapManager, blobManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
