/*
 * Supplies an IdCardFileStorage by passing the Android Application to
 * GalleroSdkModule.providesIdCardFileStorage. Each get() resolves the Application and calls the
 * module method again, and a null result is rejected.
 */
package io.gallero.sdk.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.persistance.IdCardFileStorage;

import javax.inject.Provider;

public final class GalleroSdkModule_ProvidesIdCardFileStorageFactory implements Factory<IdCardFileStorage> {
  private final GalleroSdkModule module;

  /**
   * This is bound by the Application key, not by Context, so the graph must provide an Application
   * binding for this factory to resolve.
   */
  private final Provider<Application> applicationProvider;

  public GalleroSdkModule_ProvidesIdCardFileStorageFactory(GalleroSdkModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public IdCardFileStorage get() {
    return providesIdCardFileStorage(module, applicationProvider.get());
  }

  public static GalleroSdkModule_ProvidesIdCardFileStorageFactory create(GalleroSdkModule module,
      Provider<Application> applicationProvider) {
    return new GalleroSdkModule_ProvidesIdCardFileStorageFactory(module, applicationProvider);
  }

  public static IdCardFileStorage providesIdCardFileStorage(GalleroSdkModule instance,
      Application application) {
    // A null storage from the module becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.providesIdCardFileStorage(application),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
