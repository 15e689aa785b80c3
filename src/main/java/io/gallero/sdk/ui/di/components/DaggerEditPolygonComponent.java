/*
 * Wires the edit-polygon screen. A Builder collects a NavigatorModule and an SDKUIComponent, and
 * the component turns them into providers once, at construction. inject() then gives an
 * EditPolygonFragment the presenter built from those providers. Five of the presenter's six inputs
 * are read through small adapter classes that forward to SDKUIComponent accessors and reject null;
 * the navigator comes from the module. The navigator and the presenter are both wrapped in
 * DoubleCheck, so one component instance creates at most one of each and reuses them for every
 * inject call.
 */
package io.gallero.sdk.ui.di.components;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;
import io.gallero.sdk.core.contourdetector.ContourDetector;
import io.gallero.sdk.docprocessing.PageProcessor;
import io.gallero.sdk.persistence.PageFileStorage;
import io.gallero.sdk.ui.di.modules.NavigatorModule;
import io.gallero.sdk.ui.di.modules.NavigatorModule_ProvidesNavigatorFactory;
import io.gallero.sdk.ui.utils.navigator.Navigator;
import io.gallero.sdk.ui.view.edit.EditPolygonFragment;
import io.gallero.sdk.ui.view.edit.EditPolygonFragment_MembersInjector;
import io.gallero.sdk.ui.view.edit.EditPolygonPresenter;
import io.gallero.sdk.ui.view.edit.EditPolygonPresenter_Factory;

import javax.inject.Provider;

public final class DaggerEditPolygonComponent implements EditPolygonComponent {
  private Provider<PageProcessor> pageProcessorProvider;

  private Provider<ContourDetector> contourDetectorProvider;

  private Provider<PageFileStorage> pageFileStorageProvider;

  private Provider<Navigator> providesNavigatorProvider;

  private Provider<Scheduler> provideBackgroundTaskSchedulerProvider;

  private Provider<Scheduler> provideUiSchedulerProvider;

  private Provider<EditPolygonPresenter> editPolygonPresenterProvider;

  /**
   * Private so instances come only from Builder.build(), which has already verified that both
   * arguments were set.
   */
  private DaggerEditPolygonComponent(NavigatorModule navigatorModuleParam,
      SDKUIComponent sDKUIComponentParam) {

    initialize(navigatorModuleParam, sDKUIComponentParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The presenter factory must be created last: it receives the six provider fields as they stand
   * at that call, so any field still null then would stay null inside the factory.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final NavigatorModule navigatorModuleParam,
      final SDKUIComponent sDKUIComponentParam) {
    // These adapters hold the parent component and fetch nothing until their get() runs, so
    // SDKUIComponent is not queried here.
    this.pageProcessorProvider = new io_gallero_sdk_ui_di_components_SDKUIComponent_pageProcessor(sDKUIComponentParam);
    this.contourDetectorProvider = new io_gallero_sdk_ui_di_components_SDKUIComponent_contourDetector(sDKUIComponentParam);
    this.pageFileStorageProvider = new io_gallero_sdk_ui_di_components_SDKUIComponent_pageFileStorage(sDKUIComponentParam);
    // DoubleCheck memoizes the first navigator produced, so the module's provides method runs at
    // most once per component.
    this.providesNavigatorProvider = DoubleCheck.provider(NavigatorModule_ProvidesNavigatorFactory.create(navigatorModuleParam));
    this.provideBackgroundTaskSchedulerProvider = new io_gallero_sdk_ui_di_components_SDKUIComponent_provideBackgroundTaskScheduler(sDKUIComponentParam);
    this.provideUiSchedulerProvider = new io_gallero_sdk_ui_di_components_SDKUIComponent_provideUiScheduler(sDKUIComponentParam);
    // Memoized as well, so every fragment injected through this component receives the same
    // presenter instance.
    this.editPolygonPresenterProvider = DoubleCheck.provider(EditPolygonPresenter_Factory.create(pageProcessorProvider, contourDetectorProvider, pageFileStorageProvider, providesNavigatorProvider, provideBackgroundTaskSchedulerProvider, provideUiSchedulerProvider));
  }

  @Override
  public void inject(EditPolygonFragment editPolygonFragment) {
    injectEditPolygonFragment(editPolygonFragment);
  }

  /**
   * The first call creates the presenter, and with it the navigator and the other five inputs;
   * later calls reuse the cached presenter.
   */
  private EditPolygonFragment injectEditPolygonFragment(EditPolygonFragment instance) {
    EditPolygonFragment_MembersInjector.injectEditPolygonPresenter(instance, editPolygonPresenterProvider.get());
    return instance;
  }

  public static final class Builder {
    private NavigatorModule navigatorModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    public Builder navigatorModule(NavigatorModule navigatorModule) {
      // Rejects null at the setter, so a bad argument fails here instead of surfacing later at
      // build time.
      this.navigatorModule = Preconditions.checkNotNull(navigatorModule);
      return this;
    }

    public Builder sDKUIComponent(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = Preconditions.checkNotNull(sDKUIComponent);
      return this;
    }

    /**
     * Both setters must have been called before this; checkBuilderRequirement throws if either
     * value was never set.
     */
    public EditPolygonComponent build() {
      Preconditions.checkBuilderRequirement(navigatorModule, NavigatorModule.class);
      Preconditions.checkBuilderRequirement(sDKUIComponent, SDKUIComponent.class);
      return new DaggerEditPolygonComponent(navigatorModule, sDKUIComponent);
    }
  }

  /**
   * On each get() this forwards to SDKUIComponent.pageProcessor(); a null result throws
   * NullPointerException with the given message instead of reaching the presenter.
   */
  private static class io_gallero_sdk_ui_di_components_SDKUIComponent_pageProcessor implements Provider<PageProcessor> {
    private final SDKUIComponent sDKUIComponent;

    io_gallero_sdk_ui_di_components_SDKUIComponent_pageProcessor(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = sDKUIComponent;
    }

    @Override
    public PageProcessor get() {
      return Preconditions.checkNotNull(sDKUIComponent.pageProcessor(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class io_gallero_sdk_ui_di_components_SDKUIComponent_contourDetector implements Provider<ContourDetector> {
    private final SDKUIComponent sDKUIComponent;

    io_gallero_sdk_ui_di_components_SDKUIComponent_contourDetector(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = sDKUIComponent;
    }

    @Override
    public ContourDetector get() {
      return Preconditions.checkNotNull(sDKUIComponent.contourDetector(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class io_gallero_sdk_ui_di_components_SDKUIComponent_pageFileStorage implements Provider<PageFileStorage> {
    private final SDKUIComponent sDKUIComponent;

    io_gallero_sdk_ui_di_components_SDKUIComponent_pageFileStorage(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = sDKUIComponent;
    }

    @Override
    public PageFileStorage get() {
      return Preconditions.checkNotNull(sDKUIComponent.pageFileStorage(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * The two scheduler adapters share the Scheduler type, so only the accessor each one calls keeps
   * background and UI schedulers apart in the presenter's arguments.
   */
  private static class io_gallero_sdk_ui_di_components_SDKUIComponent_provideBackgroundTaskScheduler implements Provider<Scheduler> {
    private final SDKUIComponent sDKUIComponent;

    io_gallero_sdk_ui_di_components_SDKUIComponent_provideBackgroundTaskScheduler(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = sDKUIComponent;
    }

    @Override
    public Scheduler get() {
      return Preconditions.checkNotNull(sDKUIComponent.provideBackgroundTaskScheduler(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class io_gallero_sdk_ui_di_components_SDKUIComponent_provideUiScheduler implements Provider<Scheduler> {
    private final SDKUIComponent sDKUIComponent;

    io_gallero_sdk_ui_di_components_SDKUIComponent_provideUiScheduler(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = sDKUIComponent;
    }

    @Override
    public Scheduler get() {
      // Same forwarding pattern without caching; each get() asks the parent component again, so
      // results are shared only if SDKUIComponent itself returns the same scheduler.
      return Preconditions.checkNotNull(sDKUIComponent.provideUiScheduler(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
