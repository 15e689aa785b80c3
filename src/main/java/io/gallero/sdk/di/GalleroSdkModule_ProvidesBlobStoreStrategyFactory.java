/*
 * Creates the BlobStoreStrategy that the blob factory, blob manager and text recognizer factories
 * depend on, using the Application and a SharedPreferences instance. get() resolves both providers
 * and hands them to the module's providesBlobStoreStrategy method, which must not return null. The
 * constructor and create only store references, so neither the Application nor the preferences are
 * touched until get() runs.
 */
package io.gallero.sdk.di;

import android.app.Application;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.persistence.BlobStoreStrategy;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GalleroSdkModule_ProvidesBlobStoreStrategyFactory implements Factory<BlobStoreStrategy> {
  private final GalleroSdkModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public GalleroSdkModule_ProvidesBlobStoreStrategyFactory(GalleroSdkModule module,
      Provider<Application> applicationProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public BlobStoreStrategy get() {
    return providesBlobStoreStrategy(module, applicationProvider.get(), sharedPreferencesProvider.get());
  }

  public static GalleroSdkModule_ProvidesBlobStoreStrategyFactory create(GalleroSdkModule module,
      Provider<Application> applicationProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new GalleroSdkModule_ProvidesBlobStoreStrategyFactory(module, applicationProvider, sharedPreferencesProvider);
  }

  public static BlobStoreStrategy providesBlobStoreStrategy(GalleroSdkModule instance,
      Application application, SharedPreferences sharedPreferences) {
    // The static form lets a caller that already holds the Application and the preferences get a
    // null-checked BlobStoreStrategy without building a factory.
    return Preconditions.checkNotNull(instance.providesBlobStoreStrategy(application, sharedPreferences), "Cannot return null from a non-@Nullable @Provides method");
  }
}
