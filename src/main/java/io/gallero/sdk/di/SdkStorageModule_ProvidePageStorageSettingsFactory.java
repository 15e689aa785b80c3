/*
 * Provides the PageStorageSettings that the page storage and draft page storage factories request,
 * taken straight from SdkStorageModule with no dependencies. get() calls the static helper every
 * time.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.persistence.PageStorageSettings;

public final class SdkStorageModule_ProvidePageStorageSettingsFactory implements Factory<PageStorageSettings> {
  private final SdkStorageModule module;

  public SdkStorageModule_ProvidePageStorageSettingsFactory(SdkStorageModule module) {
    this.module = module;
  }

  @Override
  public PageStorageSettings get() {
    return providePageStorageSettings(module);
  }

  public static SdkStorageModule_ProvidePageStorageSettingsFactory create(SdkStorageModule module) {
    return new SdkStorageModule_ProvidePageStorageSettingsFactory(module);
  }

  public static PageStorageSettings providePageStorageSettings(SdkStorageModule instance) {
    // Throws NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(instance.providePageStorageSettings(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
