/*
 * Supplies GenericTextRecognizer instances through GalleroSdkModule.provideGenericTextScanner. It
 * feeds that method a SapManager and a BlobManager fetched from their providers on each get call,
 * and refuses a null result.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sap.SapManager;
import io.gallero.sdk.blob.BlobManager;
import io.gallero.sdk.generictext.GenericTextRecognizer;

import javax.inject.Provider;

public final class GalleroSdkModule_ProvideGenericTextScannerFactory implements Factory<GenericTextRecognizer> {
  private final GalleroSdkModule module;

  private final Provider<SapManager> sapManagerProvider;

  private final Provider<BlobManager> blobManagerProvider;

  public GalleroSdkModule_ProvideGenericTextScannerFactory(GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider, Provider<BlobManager> blobManagerProvider) {
    this.module = module;
    this.sapManagerProvider = sapManagerProvider;
    this.blobManagerProvider = blobManagerProvider;
  }

  @Override
  public GenericTextRecognizer get() {
    // The SapManager is fetched before the BlobManager. An exception from either provider ends the
    // call before the module runs.
    return provideGenericTextScanner(module, sapManagerProvider.get(), blobManagerProvider.get());
  }

  public static GalleroSdkModule_ProvideGenericTextScannerFactory create(GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider, Provider<BlobManager> blobManagerProvider) {
    return new GalleroSdkModule_ProvideGenericTextScannerFactory(module, sapManagerProvider, blobManagerProvider);
  }

  public static GenericTextRecognizer provideGenericTextScanner(GalleroSdkModule instance,
      SapManager sapManager, BlobManager blobManager) {
    // Also usable without a factory instance when both managers are already at hand. A null
    // recognizer throws NullPointerException.
    return Preconditions.checkNotNull(instance.provideGenericTextScanner(sapManager, blobManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
