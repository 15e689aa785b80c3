/*
 * Builds MRZCameraPresenter for Dagger. Each get() asks the three providers for the permission use
 * case, the navigator and the scanning session, in that order, and passes them to newInstance. No
 * instance is kept, so two calls give two presenters. Whether they share a session depends on the
 * session provider.
 */
package io.gallero.sdk.ui.view.mrz;

import dagger.internal.Factory;

import io.gallero.sdk.ui.utils.navigator.Navigator;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;

import javax.inject.Provider;

/**
 * Dagger factory building an MRZCameraPresenter on each get().
 */
public final class MRZCameraPresenter_Factory implements Factory<MRZCameraPresenter> {
  private final Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider;

  private final Provider<Navigator> navigatorProvider;

  /**
   * Supplies the session. MRZCameraFragment binds a new MrzScanningSession per onCreate through
   * MRZModule.
   */
  private final Provider<MrzScanningSession> mrzScanningSessionProvider;

  public MRZCameraPresenter_Factory(
      Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider,
      Provider<Navigator> navigatorProvider, Provider<MrzScanningSession> mrzScanningSessionProvider) {
    this.checkCameraPermissionUseCaseProvider = checkCameraPermissionUseCaseProvider;
    this.navigatorProvider = navigatorProvider;
    this.mrzScanningSessionProvider = mrzScanningSessionProvider;
  }

  @Override
  public MRZCameraPresenter get() {
    // Argument order follows the presenter constructor: use case, navigator, session.
    return newInstance(checkCameraPermissionUseCaseProvider.get(), navigatorProvider.get(), mrzScanningSessionProvider.get());
  }

  /**
   * Only stores the providers. Nothing is requested until get().
   */
  public static MRZCameraPresenter_Factory create(
      Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider,
      Provider<Navigator> navigatorProvider, Provider<MrzScanningSession> mrzScanningSessionProvider) {
    return new MRZCameraPresenter_Factory(checkCameraPermissionUseCaseProvider, navigatorProvider, mrzScanningSessionProvider);
  }

  /**
   * Builds the presenter directly when all three values are already at hand.
   */
  public static MRZCameraPresenter newInstance(CheckCameraPermissionUseCase checkCameraPermissionUseCase,
      Navigator navigator, MrzScanningSession mrzScanningSession) {
    return new MRZCameraPresenter(checkCameraPermissionUseCase, navigator, mrzScanningSession);
  }
}
