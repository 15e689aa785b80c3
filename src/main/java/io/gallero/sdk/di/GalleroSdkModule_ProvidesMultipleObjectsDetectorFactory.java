/*
 * Supplies a MultipleObjectsDetector by passing a SapManager to
 * GalleroSdkModule.providesMultipleObjectsDetector. The detector type is imported from
 * io.gallero.multipleobjectsscanner, outside the io.gallero.sdk tree. Each get() calls the module
 * method again.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.multipleobjectsscanner.MultipleObjectsDetector;
import io.gallero.sap.SapManager;

import javax.inject.Provider;

public final class GalleroSdkModule_ProvidesMultipleObjectsDetectorFactory implements Factory<MultipleObjectsDetector> {
  private final GalleroSdkModule module;

  private final Provider<SapManager> sapManagerProvider;

  public GalleroSdkModule_ProvidesMultipleObjectsDetectorFactory(GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider) {
    this.module = module;
    this.sapManagerProvider = sapManagerProvider;
  }

  @Override
  public MultipleObjectsDetector get() {
    // Only the SapManager is needed here; it is resolved on every call, and nothing is cached.
    return providesMultipleObjectsDetector(module, sapManagerProvider.get());
  }

  public static GalleroSdkModule_ProvidesMultipleObjectsDetectorFactory create(
      GalleroSdkModule module, Provider<SapManager> sapManagerProvider) {
    return new GalleroSdkModule_ProvidesMultipleObjectsDetectorFactory(module, sapManagerProvider);
  }

  public static MultipleObjectsDetector providesMultipleObjectsDetector(GalleroSdkModule instance,
      SapManager sapManager) {
    // A null detector raises a NullPointerException with this message rather than reaching
    // dependents.
    return Preconditions.checkNotNull(instance.providesMultipleObjectsDetector(sapManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
