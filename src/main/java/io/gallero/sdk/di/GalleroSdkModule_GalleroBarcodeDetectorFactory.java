/*
 * Adapts the module's galleroBarcodeDetector method to Dagger's Factory interface so a component
 * can obtain a GalleroBarcodeDetector. get() pulls a SapManager from the stored provider and
 * passes it, with the module, to the static helper. The helper calls the module method and rejects
 * a null result.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sap.SapManager;
import io.gallero.sdk.barcode.GalleroBarcodeDetector;

import javax.inject.Provider;

/**
 * Dagger factory for GalleroBarcodeDetector. Its only dependency is the SapManager provider.
 */
public final class GalleroSdkModule_GalleroBarcodeDetectorFactory implements Factory<GalleroBarcodeDetector> {
  private final GalleroSdkModule module;

  private final Provider<SapManager> sapManagerProvider;

  public GalleroSdkModule_GalleroBarcodeDetectorFactory(GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider) {
    this.module = module;
    this.sapManagerProvider = sapManagerProvider;
  }

  @Override
  public GalleroBarcodeDetector get() {
    // The SapManager provider is asked again on every call, so whether detectors share one
    // SapManager depends on how that provider is bound.
    return galleroBarcodeDetector(module, sapManagerProvider.get());
  }

  public static GalleroSdkModule_GalleroBarcodeDetectorFactory create(GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider) {
    return new GalleroSdkModule_GalleroBarcodeDetectorFactory(module, sapManagerProvider);
  }

  public static GalleroBarcodeDetector galleroBarcodeDetector(GalleroSdkModule instance,
      SapManager sapManager) {
    // Throws NullPointerException with this message if the module method returns null.
    return Preconditions.checkNotNull(instance.galleroBarcodeDetector(sapManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
