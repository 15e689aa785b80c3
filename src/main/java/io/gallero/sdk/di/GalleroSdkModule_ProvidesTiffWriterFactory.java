/*
 * Wraps the module's providesTiffWriter method as a Dagger Factory with no dependencies. get()
 * delegates to the static helper on each call and caches nothing.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.tiff.TIFFWriter;

public final class GalleroSdkModule_ProvidesTiffWriterFactory implements Factory<TIFFWriter> {
  private final GalleroSdkModule module;

  public GalleroSdkModule_ProvidesTiffWriterFactory(GalleroSdkModule module) {
    this.module = module;
  }

  @Override
  public TIFFWriter get() {
    return providesTiffWriter(module);
  }

  public static GalleroSdkModule_ProvidesTiffWriterFactory create(GalleroSdkModule module) {
    return new GalleroSdkModule_ProvidesTiffWriterFactory(module);
  }

  public static TIFFWriter providesTiffWriter(GalleroSdkModule instance) {
    // A null from the module becomes a NullPointerException here rather than a null injected
    // downstream.
    return Preconditions.checkNotNull(instance.providesTiffWriter(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
