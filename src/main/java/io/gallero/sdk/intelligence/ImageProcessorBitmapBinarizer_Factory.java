/*
 * Dagger factory that holds a Provider rather than an ImageProcessor and asks it for a processor
 * only inside get().
 */
package io.gallero.sdk.intelligence;

import dagger.internal.Factory;

import io.gallero.sdk.process.ImageProcessor;

import javax.inject.Provider;

/**
 * Dagger factory for ImageProcessorBitmapBinarizer; a new binarizer on every get().
 */
public final class ImageProcessorBitmapBinarizer_Factory implements Factory<ImageProcessorBitmapBinarizer> {
  private final Provider<ImageProcessor> imageProcessorProvider;

  public ImageProcessorBitmapBinarizer_Factory(Provider<ImageProcessor> imageProcessorProvider) {
    this.imageProcessorProvider = imageProcessorProvider;
  }

  @Override
  public ImageProcessorBitmapBinarizer get() {
    // Asks the provider on each call, so a scoped ImageProcessor binding hands the same processor
    // to every new binarizer.
    return newInstance(imageProcessorProvider.get());
  }

  public static ImageProcessorBitmapBinarizer_Factory create(Provider<ImageProcessor> imageProcessorProvider) {
    return new ImageProcessorBitmapBinarizer_Factory(imageProcessorProvider);
  }

  /**
   * Static path for callers that already hold an ImageProcessor, bypassing the provider.
   */
  public static ImageProcessorBitmapBinarizer newInstance(ImageProcessor imageProcessor) {
    return new ImageProcessorBitmapBinarizer(imageProcessor);
  }
}
