/*
 * Builds DetectSaveMultipleObjectsUseCase for Dagger. Each get() asks the detector provider and
 * the page storage provider for one value each and passes them to newInstance. Nothing is cached
 * here, so whether the detector or storage is shared depends on the providers given to create.
 */
package io.gallero.sdk.ui.view.interactor;

import dagger.internal.Factory;

import io.gallero.multipleobjectsscanner.MultipleObjectsDetector;
import io.gallero.sdk.persistence.PageFileStorage;

import javax.inject.Provider;

/**
 * Dagger factory building a DetectSaveMultipleObjectsUseCase on each get().
 */
public final class DetectSaveMultipleObjectsUseCase_Factory implements Factory<DetectSaveMultipleObjectsUseCase> {
  /**
   * Called on each get(), before the storage provider.
   */
  private final Provider<MultipleObjectsDetector> multipleObjectsDetectorProvider;

  private final Provider<PageFileStorage> pageFileStorageProvider;

  public DetectSaveMultipleObjectsUseCase_Factory(
      Provider<MultipleObjectsDetector> multipleObjectsDetectorProvider,
      Provider<PageFileStorage> pageFileStorageProvider) {
    this.multipleObjectsDetectorProvider = multipleObjectsDetectorProvider;
    this.pageFileStorageProvider = pageFileStorageProvider;
  }

  @Override
  public DetectSaveMultipleObjectsUseCase get() {
    // Argument order follows the use case constructor: detector, then page storage.
    return newInstance(multipleObjectsDetectorProvider.get(), pageFileStorageProvider.get());
  }

  public static DetectSaveMultipleObjectsUseCase_Factory create(
      Provider<MultipleObjectsDetector> multipleObjectsDetectorProvider,
      Provider<PageFileStorage> pageFileStorageProvider) {
    return new DetectSaveMultipleObjectsUseCase_Factory(multipleObjectsDetectorProvider, pageFileStorageProvider);
  }

  /**
   * Builds the use case directly when both values are already at hand, without a factory instance.
   */
  public static DetectSaveMultipleObjectsUseCase newInstance(
      MultipleObjectsDetector multipleObjectsDetector, PageFileStorage pageFileStorage) {
    return new DetectSaveMultipleObjectsUseCase(multipleObjectsDetector, pageFileStorage);
  }
}
