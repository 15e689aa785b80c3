/*
 * Supplies BaseComposerFactory instances by resolving a SimpleComposer and a JpegComposer from
 * their providers and handing both to GalleroSdkModule.provideBaseComposerFactory. get does this
 * resolution each time it is called, and the static provideBaseComposerFactory enforces a non-null
 * result.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.docprocessing.compose.BaseComposerFactory;
import io.gallero.sdk.docprocessing.compose.JpegComposer;
import io.gallero.sdk.docprocessing.compose.SimpleComposer;

import javax.inject.Provider;

public final class GalleroSdkModule_ProvideBaseComposerFactoryFactory implements Factory<BaseComposerFactory> {
  private final GalleroSdkModule module;

  private final Provider<SimpleComposer> simpleComposerProvider;

  private final Provider<JpegComposer> jpegComposerProvider;

  public GalleroSdkModule_ProvideBaseComposerFactoryFactory(GalleroSdkModule module,
      Provider<SimpleComposer> simpleComposerProvider, Provider<JpegComposer> jpegComposerProvider) {
    this.module = module;
    this.simpleComposerProvider = simpleComposerProvider;
    this.jpegComposerProvider = jpegComposerProvider;
  }

  @Override
  public BaseComposerFactory get() {
    // The simple composer is fetched before the JPEG composer. A throwing provider stops the call
    // before the module is reached.
    return provideBaseComposerFactory(module, simpleComposerProvider.get(), jpegComposerProvider.get());
  }

  public static GalleroSdkModule_ProvideBaseComposerFactoryFactory create(
      GalleroSdkModule module, Provider<SimpleComposer> simpleComposerProvider,
      Provider<JpegComposer> jpegComposerProvider) {
    return new GalleroSdkModule_ProvideBaseComposerFactoryFactory(module, simpleComposerProvider, jpegComposerProvider);
  }

  public static BaseComposerFactory provideBaseComposerFactory(GalleroSdkModule instance,
      SimpleComposer simpleComposer, JpegComposer jpegComposer) {
    // Throws NullPointerException with this message if the module returns null, so consumers never
    // receive a missing factory.
    return Preconditions.checkNotNull(instance.provideBaseComposerFactory(simpleComposer, jpegComposer), "Cannot return null from a non-@Nullable @Provides method");
  }
}
