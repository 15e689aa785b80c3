/*
 * Builds TextDataScannerPresenter for injection. Each get() takes one value from the permission
 * use-case provider and one from the navigator provider and passes them to newInstance, the only
 * place here that calls the constructor. The factory itself keeps no presenter.
 */
package io.gallero.sdk.ui.view.generictext;

import dagger.internal.Factory;

import io.gallero.sdk.ui.utils.navigator.Navigator;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;

import javax.inject.Provider;

/**
 * Dagger factory building a TextDataScannerPresenter from its two providers on each get().
 */
public final class TextDataScannerPresenter_Factory implements Factory<TextDataScannerPresenter> {
  private final Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider;

  private final Provider<Navigator> navigatorProvider;

  public TextDataScannerPresenter_Factory(
      Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider,
      Provider<Navigator> navigatorProvider) {
    this.checkCameraPermissionUseCaseProvider = checkCameraPermissionUseCaseProvider;
    this.navigatorProvider = navigatorProvider;
  }

  @Override
  public TextDataScannerPresenter get() {
    // The provider order must match the constructor's parameters: use case first, then navigator.
    return newInstance(checkCameraPermissionUseCaseProvider.get(), navigatorProvider.get());
  }

  public static TextDataScannerPresenter_Factory create(
      Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider,
      Provider<Navigator> navigatorProvider) {
    return new TextDataScannerPresenter_Factory(checkCameraPermissionUseCaseProvider, navigatorProvider);
  }

  public static TextDataScannerPresenter newInstance(
      CheckCameraPermissionUseCase checkCameraPermissionUseCase, Navigator navigator) {
    return new TextDataScannerPresenter(checkCameraPermissionUseCase, navigator);
  }
}
