/*
 * Builds the Provider graph for the multiple-objects detector fragment once, in initialize(), and
 * reads it on every inject call. The context, detector, page storage and both RxJava Schedulers
 * are fetched lazily from the parent SDKUIComponent through adapter Providers. Each adapter
 * re-queries the parent on every get() and rejects null. Only the navigator is memoized per
 * component, through DoubleCheck; the presenter provider is a plain factory, so each injection
 * asks that factory anew. The builder needs both the NavigatorModule and the parent component
 * before build().
 */
package io.gallero.sdk.ui.di.components;

import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.gallero.multipleobjectsscanner.MultipleObjectsDetector;
import io.gallero.sdk.persistence.PageFileStorage;
import io.gallero.sdk.ui.di.modules.NavigatorModule;
import io.gallero.sdk.ui.di.modules.NavigatorModule_ProvidesNavigatorFactory;
import io.gallero.sdk.ui.utils.navigator.Navigator;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase_Factory;
import io.gallero.sdk.ui.view.interactor.DetectSaveMultipleObjectsUseCase;
import io.gallero.sdk.ui.view.interactor.DetectSaveMultipleObjectsUseCase_Factory;
import io.gallero.sdk.ui.view.multiple_objects.BaseMultipleObjectsDetectorFragment_MembersInjector;
import io.gallero.sdk.ui.view.multiple_objects.MultipleObjectsDetectorFragment;
import io.gallero.sdk.ui.view.multiple_objects.MultipleObjectsDetectorPresenter;
import io.gallero.sdk.ui.view.multiple_objects.MultipleObjectsDetectorPresenter_Factory;
import io.reactivex.Scheduler;

import javax.inject.Provider;

/**
 * Dagger component that injects MultipleObjectsDetectorFragment, drawing its dependencies from an
 * SDKUIComponent and a NavigatorModule.
 */
public final class DaggerMultipleObjectsDetectorComponent implements MultipleObjectsDetectorComponent {
  private Provider<Context> contextProvider;

  /**
   * Not memoized here; the presenter factory and the fragment each draw from this provider through
   * separate get() calls.
   */
  private Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider;

  private Provider<MultipleObjectsDetector> multipleObjectsDetectorProvider;

  private Provider<PageFileStorage> pageFileStorageProvider;

  /**
   * Combines the detector and page storage providers; nothing in this component caches the
   * resulting use case.
   */
  private Provider<DetectSaveMultipleObjectsUseCase> detectSaveMultipleObjectsUseCaseProvider;

  private Provider<Navigator> providesNavigatorProvider;

  /**
   * Both Scheduler providers share one type and differ only in which parent method they call. The
   * compiler therefore cannot catch a mix-up between them.
   */
  private Provider<Scheduler> provideBackgroundTaskSchedulerProvider;

  private Provider<Scheduler> provideUiSchedulerProvider;

  /**
   * Plain factory with no DoubleCheck, so nothing in this component caches the presenter between
   * injections.
   */
  private Provider<MultipleObjectsDetectorPresenter> multipleObjectsDetectorPresenterProvider;

  private DaggerMultipleObjectsDetectorComponent(NavigatorModule navigatorModuleParam,
      SDKUIComponent sDKUIComponentParam) {

    initialize(navigatorModuleParam, sDKUIComponentParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final NavigatorModule navigatorModuleParam,
      final SDKUIComponent sDKUIComponentParam) {
    // Assignment order follows the dependencies. Every create() captures provider fields assigned
    // above it, and a field used before assignment would still be null.
    this.contextProvider = new io_gallero_sdk_ui_di_components_SDKUIComponent_context(sDKUIComponentParam);
    this.checkCameraPermissionUseCaseProvider = CheckCameraPermissionUseCase_Factory.create(contextProvider);
    this.multipleObjectsDetectorProvider = new io_gallero_sdk_ui_di_components_SDKUIComponent_multipleObjectsDetector(sDKUIComponentParam);
    this.pageFileStorageProvider = new io_gallero_sdk_ui_di_components_SDKUIComponent_pageFileStorage(sDKUIComponentParam);
    // Needs the detector and storage providers from the two lines above, so it must stay after
    // them.
    this.detectSaveMultipleObjectsUseCaseProvider = DetectSaveMultipleObjectsUseCase_Factory.create(multipleObjectsDetectorProvider, pageFileStorageProvider);
    // DoubleCheck: every presenter built by this component receives the same Navigator.
    this.providesNavigatorProvider = DoubleCheck.provider(NavigatorModule_ProvidesNavigatorFactory.create(navigatorModuleParam));
    this.provideBackgroundTaskSchedulerProvider = new io_gallero_sdk_ui_di_components_SDKUIComponent_provideBackgroundTaskScheduler(sDKUIComponentParam);
    this.provideUiSchedulerProvider = new io_gallero_sdk_ui_di_components_SDKUIComponent_provideUiScheduler(sDKUIComponentParam);
    // Arguments follow the presenter factory's parameter order. The background scheduler comes
    // before the UI scheduler, and because both are Provider<Scheduler>, swapping them would still
    // compile.
    this.multipleObjectsDetectorPresenterProvider = MultipleObjectsDetectorPresenter_Factory.create(checkCameraPermissionUseCaseProvider, detectSaveMultipleObjectsUseCaseProvider, providesNavigatorProvider, provideBackgroundTaskSchedulerProvider, provideUiSchedulerProvider);
  }

  @Override
  public void inject(MultipleObjectsDetectorFragment multipleObjectsDetectorFragment) {
    injectMultipleObjectsDetectorFragment(multipleObjectsDetectorFragment);
  }

  private MultipleObjectsDetectorFragment injectMultipleObjectsDetectorFragment(
      MultipleObjectsDetectorFragment instance) {
    // Presenter first, then the permission use case, then the detector, each set through
    // BaseMultipleObjectsDetectorFragment's members injector.
    BaseMultipleObjectsDetectorFragment_MembersInjector.injectMultipleObjectsDetectorPresenter(instance, multipleObjectsDetectorPresenterProvider.get());
    BaseMultipleObjectsDetectorFragment_MembersInjector.injectCheckCameraPermissionUseCase(instance, checkCameraPermissionUseCaseProvider.get());
    // The fragment gets the detector straight from the parent through its own get(), separate from
    // the get() that the save use case makes through the same provider.
    BaseMultipleObjectsDetectorFragment_MembersInjector.injectMultipleObjectsDetector(instance, multipleObjectsDetectorProvider.get());
    return instance;
  }

  public static final class Builder {
    private NavigatorModule navigatorModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    public Builder navigatorModule(NavigatorModule navigatorModule) {
      this.navigatorModule = Preconditions.checkNotNull(navigatorModule);
      return this;
    }

    public Builder sDKUIComponent(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = Preconditions.checkNotNull(sDKUIComponent);
      return this;
    }

    public MultipleObjectsDetectorComponent build() {
      // Checked in this order, so with nothing set, the IllegalStateException names
      // NavigatorModule first.
      Preconditions.checkBuilderRequirement(navigatorModule, NavigatorModule.class);
      Preconditions.checkBuilderRequirement(sDKUIComponent, SDKUIComponent.class);
      return new DaggerMultipleObjectsDetectorComponent(navigatorModule, sDKUIComponent);
    }
  }

  /**
   * Adapter that defers to the parent until get() and re-reads it on each call; it caches nothing.
   */
  private static class io_gallero_sdk_ui_di_components_SDKUIComponent_context implements Provider<Context> {
    private final SDKUIComponent sDKUIComponent;

    io_gallero_sdk_ui_di_components_SDKUIComponent_context(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = sDKUIComponent;
    }

    @Override
    public Context get() {
      // A null context from the parent throws NullPointerException here rather than reaching the
      // permission use case.
      return Preconditions.checkNotNull(sDKUIComponent.context(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Shared by two consumers, the save use case factory and the fragment injection, and each get()
   * asks the parent again.
   */
  private static class io_gallero_sdk_ui_di_components_SDKUIComponent_multipleObjectsDetector implements Provider<MultipleObjectsDetector> {
    private final SDKUIComponent sDKUIComponent;

    io_gallero_sdk_ui_di_components_SDKUIComponent_multipleObjectsDetector(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = sDKUIComponent;
    }

    @Override
    public MultipleObjectsDetector get() {
      return Preconditions.checkNotNull(sDKUIComponent.multipleObjectsDetector(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Feeds only the save use case factory; storage is read from the parent on each get().
   */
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
   * Delegates to the parent's background scheduler on each get(); which Scheduler comes back is up
   * to the parent.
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

  /**
   * Delegates to the parent's UI scheduler on each get(). It mirrors the background adapter, and
   * only the parent method differs.
   */
  private static class io_gallero_sdk_ui_di_components_SDKUIComponent_provideUiScheduler implements Provider<Scheduler> {
    private final SDKUIComponent sDKUIComponent;

    io_gallero_sdk_ui_di_components_SDKUIComponent_provideUiScheduler(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = sDKUIComponent;
    }

    @Override
    public Scheduler get() {
      // Throws NullPointerException with this message when the parent returns no UI scheduler.
      return Preconditions.checkNotNull(sDKUIComponent.provideUiScheduler(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
