/*
 * Sets BaseMRZCameraFragment's injected fields. injectMembers takes one value from each provider
 * and writes it through the static setters: presenter first, then the permission use case, then
 * the scanner. The static setters assign the fields directly and can also be called one at a time.
 */
package io.gallero.sdk.ui.view.mrz;

import dagger.MembersInjector;

import io.gallero.sdk.mrzscanner.MRZScanner;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;

import javax.inject.Provider;

/**
 * Dagger members injector for the @Inject fields of BaseMRZCameraFragment.
 */
public final class BaseMRZCameraFragment_MembersInjector implements MembersInjector<BaseMRZCameraFragment> {
  /**
   * Each of the three providers is called once per injectMembers call.
   */
  private final Provider<MRZCameraPresenter> mrzCameraPresenterProvider;

  private final Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider;

  private final Provider<MRZScanner> mrzScannerProvider;

  public BaseMRZCameraFragment_MembersInjector(Provider<MRZCameraPresenter> mrzCameraPresenterProvider,
      Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider,
      Provider<MRZScanner> mrzScannerProvider) {
    this.mrzCameraPresenterProvider = mrzCameraPresenterProvider;
    this.checkCameraPermissionUseCaseProvider = checkCameraPermissionUseCaseProvider;
    this.mrzScannerProvider = mrzScannerProvider;
  }

  public static MembersInjector<BaseMRZCameraFragment> create(
      Provider<MRZCameraPresenter> mrzCameraPresenterProvider,
      Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider,
      Provider<MRZScanner> mrzScannerProvider) {
    // Only stores the providers. Nothing is requested until injectMembers.
    return new BaseMRZCameraFragment_MembersInjector(mrzCameraPresenterProvider, checkCameraPermissionUseCaseProvider, mrzScannerProvider);
  }

  @Override
  public void injectMembers(BaseMRZCameraFragment instance) {
    // A presenter provider that fails stops injection before the other two fields are set.
    injectMrzCameraPresenter(instance, mrzCameraPresenterProvider.get());
    injectCheckCameraPermissionUseCase(instance, checkCameraPermissionUseCaseProvider.get());
    injectMrzScanner(instance, mrzScannerProvider.get());
  }

  public static void injectMrzCameraPresenter(BaseMRZCameraFragment instance, MRZCameraPresenter mrzCameraPresenter) {
    // Plain field write that replaces whatever the field held before.
    instance.mrzCameraPresenter = mrzCameraPresenter;
  }

  public static void injectCheckCameraPermissionUseCase(BaseMRZCameraFragment instance,
      CheckCameraPermissionUseCase checkCameraPermissionUseCase) {
    instance.checkCameraPermissionUseCase = checkCameraPermissionUseCase;
  }

  public static void injectMrzScanner(BaseMRZCameraFragment instance, MRZScanner mrzScanner) {
    // Last of the three writes in injectMembers.
    instance.mrzScanner = mrzScanner;
  }
}
