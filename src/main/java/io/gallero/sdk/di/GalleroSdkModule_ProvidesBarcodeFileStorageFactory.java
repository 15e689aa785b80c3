/*
 * Provides BarcodeFileStorage by taking the Application from its provider and passing it to the
 * module's providesBarcodeFileStorage method, rejecting a null result. The constructor and create
 * only store references, so the Application is resolved each time get() is called rather than at
 * construction.
 */
package io.gallero.sdk.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.persistence.BarcodeFileStorage;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GalleroSdkModule_ProvidesBarcodeFileStorageFactory implements Factory<BarcodeFileStorage> {
  private final GalleroSdkModule module;

  private final Provider<Application> applicationProvider;

  public GalleroSdkModule_ProvidesBarcodeFileStorageFactory(GalleroSdkModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public BarcodeFileStorage get() {
    return providesBarcodeFileStorage(module, applicationProvider.get());
  }

  public static GalleroSdkModule_ProvidesBarcodeFileStorageFactory create(GalleroSdkModule module,
      Provider<Application> applicationProvider) {
    return new GalleroSdkModule_ProvidesBarcodeFileStorageFactory(module, applicationProvider);
  }

  public static BarcodeFileStorage providesBarcodeFileStorage(GalleroSdkModule instance,
      Application application) {
    // Because the result goes through checkNotNull, a module method that returns null fails here
    // with a NullPointerException rather than later, where the storage is used.
    return Preconditions.checkNotNull(instance.providesBarcodeFileStorage(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
