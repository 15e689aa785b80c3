/*
 * Supplies OcrSettings from GalleroSdkModule.provideOcrSettings, which takes no dependencies, so
 * get only needs the module.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ocr.intelligence.OcrSettings;

public final class GalleroSdkModule_ProvideOcrSettingsFactory implements Factory<OcrSettings> {
  private final GalleroSdkModule module;

  public GalleroSdkModule_ProvideOcrSettingsFactory(GalleroSdkModule module) {
    this.module = module;
  }

  @Override
  public OcrSettings get() {
    return provideOcrSettings(module);
  }

  public static GalleroSdkModule_ProvideOcrSettingsFactory create(GalleroSdkModule module) {
    return new GalleroSdkModule_ProvideOcrSettingsFactory(module);
  }

  public static OcrSettings provideOcrSettings(GalleroSdkModule instance) {
    // Each call asks the module again and throws NullPointerException if it returns null.
    return Preconditions.checkNotNull(instance.provideOcrSettings(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
