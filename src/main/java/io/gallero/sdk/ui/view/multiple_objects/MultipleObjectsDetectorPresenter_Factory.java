/*
 * Builds MultipleObjectsDetectorPresenter instances for Dagger. It holds five providers. Each get
 * asks every provider once and passes the results, in constructor order, to newInstance, which
 * calls the presenter's constructor. Nothing is cached here, so every get yields a new presenter.
 * The two Scheduler providers differ only by position: the first is the background one and the
 * second the UI one.
 */
package io.gallero.sdk.ui.view.multiple_objects;

import dagger.internal.Factory;

import io.gallero.sdk.ui.utils.navigator.Navigator;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;
import io.gallero.sdk.ui.view.interactor.DetectSaveMultipleObjectsUseCase;
import io.reactivex.Scheduler;

import javax.inject.Provider;

/**
 * Dagger factory building a MultipleObjectsDetectorPresenter from its five providers on each get().
 */
public final class MultipleObjectsDetectorPresenter_Factory implements Factory<MultipleObjectsDetectorPresenter> {
  private final Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider;

  private final Provider<DetectSaveMultipleObjectsUseCase> detectSaveMultipleObjectsUseCaseProvider;

  private final Provider<Navigator> navigatorProvider;

  /**
   * Has the same type as uiSchedulerProvider, so swapping the two arguments would still compile
   * but would run tasks on the wrong scheduler.
   */
  private final Provider<Scheduler> backgroundTaskSchedulerProvider;

  private final Provider<Scheduler> uiSchedulerProvider;

  public MultipleObjectsDetectorPresenter_Factory(
      Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider,
      Provider<DetectSaveMultipleObjectsUseCase> detectSaveMultipleObjectsUseCaseProvider,
      Provider<Navigator> navigatorProvider, Provider<Scheduler> backgroundTaskSchedulerProvider,
      Provider<Scheduler> uiSchedulerProvider) {
    this.checkCameraPermissionUseCaseProvider = checkCameraPermissionUseCaseProvider;
    this.detectSaveMultipleObjectsUseCaseProvider = detectSaveMultipleObjectsUseCaseProvider;
    this.navigatorProvider = navigatorProvider;
    this.backgroundTaskSchedulerProvider = backgroundTaskSchedulerProvider;
    this.uiSchedulerProvider = uiSchedulerProvider;
  }

  @Override
  public MultipleObjectsDetectorPresenter get() {
    return newInstance(checkCameraPermissionUseCaseProvider.get(), detectSaveMultipleObjectsUseCaseProvider.get(), navigatorProvider.get(), backgroundTaskSchedulerProvider.get(), uiSchedulerProvider.get());
  }

  /**
   * Static counterpart of the constructor, taking the providers in the same order.
   */
  public static MultipleObjectsDetectorPresenter_Factory create(
      Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider,
      Provider<DetectSaveMultipleObjectsUseCase> detectSaveMultipleObjectsUseCaseProvider,
      Provider<Navigator> navigatorProvider, Provider<Scheduler> backgroundTaskSchedulerProvider,
      Provider<Scheduler> uiSchedulerProvider) {
    return new MultipleObjectsDetectorPresenter_Factory(checkCameraPermissionUseCaseProvider, detectSaveMultipleObjectsUseCaseProvider, navigatorProvider, backgroundTaskSchedulerProvider, uiSchedulerProvider);
  }

  /**
   * Builds a presenter from ready values instead of providers, with the same argument order as the
   * constructor.
   */
  public static MultipleObjectsDetectorPresenter newInstance(
      CheckCameraPermissionUseCase checkCameraPermissionUseCase,
      DetectSaveMultipleObjectsUseCase detectSaveMultipleObjectsUseCase, Navigator navigator,
      Scheduler backgroundTaskScheduler, Scheduler uiScheduler) {
    return new MultipleObjectsDetectorPresenter(checkCameraPermissionUseCase, detectSaveMultipleObjectsUseCase, navigator, backgroundTaskScheduler, uiScheduler);
  }
}
