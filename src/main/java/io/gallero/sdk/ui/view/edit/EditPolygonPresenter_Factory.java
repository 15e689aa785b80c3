/*
 * Builds EditPolygonPresenter instances for injection. The constructor or create() stores six
 * providers, and each get() pulls one value from every provider in a fixed order and passes them
 * to newInstance, which is the only place here that calls the presenter's constructor. The
 * argument order in newInstance must match that constructor. The two Scheduler parameters share a
 * type, so swapping them would still compile but would hand the presenter the wrong threads.
 */
package io.gallero.sdk.ui.view.edit;

import dagger.internal.Factory;

import io.gallero.sdk.core.contourdetector.ContourDetector;
import io.gallero.sdk.docprocessing.PageProcessor;
import io.gallero.sdk.persistence.PageFileStorage;
import io.gallero.sdk.ui.utils.navigator.Navigator;
import io.reactivex.Scheduler;

import javax.inject.Provider;

/**
 * Dagger factory building an EditPolygonPresenter on each get(); the first Scheduler is the
 * background one, the second the UI one.
 */
public final class EditPolygonPresenter_Factory implements Factory<EditPolygonPresenter> {
  private final Provider<PageProcessor> pageProcessorProvider;

  private final Provider<ContourDetector> contourDetectorProvider;

  private final Provider<PageFileStorage> pageFileStorageProvider;

  private final Provider<Navigator> navigatorProvider;

  private final Provider<Scheduler> backgroundTaskSchedulerProvider;

  private final Provider<Scheduler> uiSchedulerProvider;

  public EditPolygonPresenter_Factory(Provider<PageProcessor> pageProcessorProvider,
      Provider<ContourDetector> contourDetectorProvider,
      Provider<PageFileStorage> pageFileStorageProvider, Provider<Navigator> navigatorProvider,
      Provider<Scheduler> backgroundTaskSchedulerProvider, Provider<Scheduler> uiSchedulerProvider) {
    this.pageProcessorProvider = pageProcessorProvider;
    this.contourDetectorProvider = contourDetectorProvider;
    this.pageFileStorageProvider = pageFileStorageProvider;
    this.navigatorProvider = navigatorProvider;
    this.backgroundTaskSchedulerProvider = backgroundTaskSchedulerProvider;
    this.uiSchedulerProvider = uiSchedulerProvider;
  }

  @Override
  public EditPolygonPresenter get() {
    // Every provider is called on each get(), so whether the presenter shares its dependencies
    // with other objects depends on how each provider scopes its values, not on this factory.
    return newInstance(pageProcessorProvider.get(), contourDetectorProvider.get(), pageFileStorageProvider.get(), navigatorProvider.get(), backgroundTaskSchedulerProvider.get(), uiSchedulerProvider.get());
  }

  /**
   * A static entry point equal to the constructor; the instance it returns keeps only the six
   * providers.
   */
  public static EditPolygonPresenter_Factory create(Provider<PageProcessor> pageProcessorProvider,
      Provider<ContourDetector> contourDetectorProvider,
      Provider<PageFileStorage> pageFileStorageProvider, Provider<Navigator> navigatorProvider,
      Provider<Scheduler> backgroundTaskSchedulerProvider, Provider<Scheduler> uiSchedulerProvider) {
    return new EditPolygonPresenter_Factory(pageProcessorProvider, contourDetectorProvider, pageFileStorageProvider, navigatorProvider, backgroundTaskSchedulerProvider, uiSchedulerProvider);
  }

  /**
   * Builds a presenter directly from dependencies the caller already holds, without any providers.
   */
  public static EditPolygonPresenter newInstance(PageProcessor pageProcessor,
      ContourDetector contourDetector, PageFileStorage pageFileStorage, Navigator navigator,
      Scheduler backgroundTaskScheduler, Scheduler uiScheduler) {
    return new EditPolygonPresenter(pageProcessor, contourDetector, pageFileStorage, navigator, backgroundTaskScheduler, uiScheduler);
  }
}
