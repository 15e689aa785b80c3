/*
 * Fills the injected fields of a BaseMultipleObjectsDetectorFragment. It keeps one provider per
 * field. injectMembers asks each provider once, in the order presenter, permission use case,
 * detector, and writes the values straight into the fields through the static inject methods. The
 * binding behind each provider decides whether a get returns a shared object or a new one.
 */
package io.gallero.sdk.ui.view.multiple_objects;

import dagger.MembersInjector;

import io.gallero.multipleobjectsscanner.MultipleObjectsDetector;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;

import javax.inject.Provider;

/**
 * Dagger members injector setting the three @Inject fields of BaseMultipleObjectsDetectorFragment.
 */
public final class BaseMultipleObjectsDetectorFragment_MembersInjector implements MembersInjector<BaseMultipleObjectsDetectorFragment> {
  private final Provider<MultipleObjectsDetectorPresenter> presenterProvider;

  private final Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider;

  private final Provider<MultipleObjectsDetector> multipleObjectsDetectorProvider;

  public BaseMultipleObjectsDetectorFragment_MembersInjector(
      Provider<MultipleObjectsDetectorPresenter> presenterProvider,
      Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider,
      Provider<MultipleObjectsDetector> multipleObjectsDetectorProvider) {
    this.presenterProvider = presenterProvider;
    this.checkCameraPermissionUseCaseProvider = checkCameraPermissionUseCaseProvider;
    this.multipleObjectsDetectorProvider = multipleObjectsDetectorProvider;
  }

  /**
   * Equivalent to the constructor, taking the providers in the same order.
   */
  public static MembersInjector<BaseMultipleObjectsDetectorFragment> create(
      Provider<MultipleObjectsDetectorPresenter> presenterProvider,
      Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider,
      Provider<MultipleObjectsDetector> multipleObjectsDetectorProvider) {
    return new BaseMultipleObjectsDetectorFragment_MembersInjector(presenterProvider, checkCameraPermissionUseCaseProvider, multipleObjectsDetectorProvider);
  }

  @Override
  public void injectMembers(BaseMultipleObjectsDetectorFragment instance) {
    // Each call fetches values from the providers again, so injecting the same fragment twice can
    // replace its fields with other instances where a binding is unscoped.
    injectMultipleObjectsDetectorPresenter(instance, presenterProvider.get());
    injectCheckCameraPermissionUseCase(instance, checkCameraPermissionUseCaseProvider.get());
    injectMultipleObjectsDetector(instance, multipleObjectsDetectorProvider.get());
  }

  /**
   * Each static setter writes one field directly and needs no injector instance.
   */
  public static void injectMultipleObjectsDetectorPresenter(BaseMultipleObjectsDetectorFragment instance,
      MultipleObjectsDetectorPresenter multipleObjectsDetectorPresenter) {
    instance.multipleObjectsDetectorPresenter = multipleObjectsDetectorPresenter;
  }

  public static void injectCheckCameraPermissionUseCase(BaseMultipleObjectsDetectorFragment instance,
      CheckCameraPermissionUseCase checkCameraPermissionUseCase) {
    instance.checkCameraPermissionUseCase = checkCameraPermissionUseCase;
  }

  public static void injectMultipleObjectsDetector(BaseMultipleObjectsDetectorFragment instance,
      MultipleObjectsDetector multipleObjectsDetector) {
    instance.multipleObjectsDetector = multipleObjectsDetector;
  }
}
