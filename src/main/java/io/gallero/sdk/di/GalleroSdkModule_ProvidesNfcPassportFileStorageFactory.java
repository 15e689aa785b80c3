/*
 * Supplies an NfcPassportFileStorage by passing the Android Application to
 * GalleroSdkModule.providesNfcPassportFileStorage. Each get() resolves the Application and invokes
 * the module method anew, so this class keeps no storage instance.
 */
package io.gallero.sdk.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.persistance.NfcPassportFileStorage;

import javax.inject.Provider;

public final class GalleroSdkModule_ProvidesNfcPassportFileStorageFactory implements Factory<NfcPassportFileStorage> {
  private final GalleroSdkModule module;

  /**
   * Requested by the Application key, so a binding for Context alone would not satisfy it.
   */
  private final Provider<Application> applicationProvider;

  public GalleroSdkModule_ProvidesNfcPassportFileStorageFactory(GalleroSdkModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public NfcPassportFileStorage get() {
    return providesNfcPassportFileStorage(module, applicationProvider.get());
  }

  public static GalleroSdkModule_ProvidesNfcPassportFileStorageFactory create(
      GalleroSdkModule module, Provider<Application> applicationProvider) {
    return new GalleroSdkModule_ProvidesNfcPassportFileStorageFactory(module, applicationProvider);
  }

  public static NfcPassportFileStorage providesNfcPassportFileStorage(GalleroSdkModule instance,
      Application application) {
    // A null from the module method becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.providesNfcPassportFileStorage(application),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
