/*
 * Exposes an OcrPdfRenderer.BitmapBinarizer by passing the ImageProcessorBitmapBinarizer it
 * resolves to the module's providesBitmapBinarizer method. Anything that asks the graph for
 * OcrPdfRenderer.BitmapBinarizer, such as the text recognizer factory in this package, receives
 * whatever the module returns for that concrete binarizer, after a null check.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.intelligence.ImageProcessorBitmapBinarizer;
import io.gallero.sdk.ocr.intelligence.OcrPdfRenderer;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GalleroSdkModule_ProvidesBitmapBinarizerFactory implements Factory<OcrPdfRenderer.BitmapBinarizer> {
  private final GalleroSdkModule module;

  private final Provider<ImageProcessorBitmapBinarizer> imageProcessorBitmapBinarizerProvider;

  public GalleroSdkModule_ProvidesBitmapBinarizerFactory(GalleroSdkModule module,
      Provider<ImageProcessorBitmapBinarizer> imageProcessorBitmapBinarizerProvider) {
    this.module = module;
    this.imageProcessorBitmapBinarizerProvider = imageProcessorBitmapBinarizerProvider;
  }

  @Override
  public OcrPdfRenderer.BitmapBinarizer get() {
    // Each call resolves the concrete binarizer from its provider again. Whether that yields a
    // shared instance depends on how that provider is bound, not on this class.
    return providesBitmapBinarizer(module, imageProcessorBitmapBinarizerProvider.get());
  }

  public static GalleroSdkModule_ProvidesBitmapBinarizerFactory create(GalleroSdkModule module,
      Provider<ImageProcessorBitmapBinarizer> imageProcessorBitmapBinarizerProvider) {
    return new GalleroSdkModule_ProvidesBitmapBinarizerFactory(module, imageProcessorBitmapBinarizerProvider);
  }

  public static OcrPdfRenderer.BitmapBinarizer providesBitmapBinarizer(GalleroSdkModule instance,
      ImageProcessorBitmapBinarizer imageProcessorBitmapBinarizer) {
    return Preconditions.checkNotNull(instance.providesBitmapBinarizer(imageProcessorBitmapBinarizer), "Cannot return null from a non-@Nullable @Provides method");
  }
}
