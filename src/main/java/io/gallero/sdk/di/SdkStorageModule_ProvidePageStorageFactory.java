/*
 * Exposes PageStorage, built by SdkStorageModule from PageStorageSettings, as a Dagger Factory.
 * get() resolves the settings through their provider and passes them, with the module, to the
 * static helper, which calls providePageStorage.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.persistence.PageStorage;
import io.gallero.sdk.persistence.PageStorageSettings;

import javax.inject.Provider;

public final class SdkStorageModule_ProvidePageStorageFactory implements Factory<PageStorage> {
  private final SdkStorageModule module;

  private final Provider<PageStorageSettings> pageStorageSettingsProvider;

  public SdkStorageModule_ProvidePageStorageFactory(SdkStorageModule module,
      Provider<PageStorageSettings> pageStorageSettingsProvider) {
    this.module = module;
    this.pageStorageSettingsProvider = pageStorageSettingsProvider;
  }

  @Override
  public PageStorage get() {
    // A new settings lookup happens on each call, and the factory stores no PageStorage itself.
    return providePageStorage(module, pageStorageSettingsProvider.get());
  }

  public static SdkStorageModule_ProvidePageStorageFactory create(SdkStorageModule module,
      Provider<PageStorageSettings> pageStorageSettingsProvider) {
    return new SdkStorageModule_ProvidePageStorageFactory(module, pageStorageSettingsProvider);
  }

  public static PageStorage providePageStorage(SdkStorageModule instance,
      PageStorageSettings pageStorageSettings) {
    // A null PageStorage from the module triggers NullPointerException with this message.
    return Preconditions.checkNotNull(instance.providePageStorage(pageStorageSettings), "Cannot return null from a non-@Nullable @Provides method");
  }
}
