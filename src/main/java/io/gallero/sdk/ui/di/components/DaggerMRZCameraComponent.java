/*
 * Wires the MRZ camera fragment through a Provider graph that initialize() builds once. The
 * context and the MRZ scanner are pulled lazily from the parent SDKUIComponent through two small
 * adapter Providers, and each adapter asks the parent again on every get(). The navigator and the
 * presenter are wrapped in DoubleCheck, so one component hands the same presenter, holding the
 * same navigator, to every fragment it injects. The permission and session providers are not
 * memoized here.
 */
package io.gallero.sdk.ui.di.components;

import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.gallero.sdk.mrzscanner.MRZScanner;
import io.gallero.sdk.ui.di.modules.MRZModule;
import io.gallero.sdk.ui.di.modules.MRZModule_ProvidesMrzScanningSessionFactory;
import io.gallero.sdk.ui.di.modules.NavigatorModule;
import io.gallero.sdk.ui.di.modules.NavigatorModule_ProvidesNavigatorFactory;
import io.gallero.sdk.ui.utils.navigator.Navigator;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase_Factory;
import io.gallero.sdk.ui.view.mrz.BaseMRZCameraFragment_MembersInjector;
import io.gallero.sdk.ui.view.mrz.MRZCameraFragment;
import io.gallero.sdk.ui.view.mrz.MRZCameraPresenter;
import io.gallero.sdk.ui.view.mrz.MRZCameraPresenter_Factory;
import io.gallero.sdk.ui.view.mrz.MrzScanningSession;

import javax.inject.Provider;

/**
 * Hand-written in the style of Dagger's generated code for MRZCameraComponent: the context and the
 * MRZ scanner come from the SDKUIComponent, the navigator from NavigatorModule and the session from
 * MRZModule; one presenter per component.
 */
public final class DaggerMRZCameraComponent implements MRZCameraComponent {
  private Provider<Context> contextProvider;

  /**
   * No DoubleCheck on this provider, so the fragment's permission use case comes from a separate
   * get() than the one the presenter was built with.
   */
  private Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider;

  private Provider<Navigator> providesNavigatorProvider;

  private Provider<MrzScanningSession> providesMrzScanningSessionProvider;

  /**
   * Memoized: the first get() builds the presenter from the permission, navigator and session
   * providers, and later calls return that presenter. Its use case and session are therefore fixed
   * by the first injection.
   */
  private Provider<MRZCameraPresenter> mRZCameraPresenterProvider;

  /**
   * Only the fragment injection reads this provider; no other provider depends on it.
   */
  private Provider<MRZScanner> mrzScannerProvider;

  private DaggerMRZCameraComponent(NavigatorModule navigatorModuleParam, MRZModule mRZModuleParam,
      SDKUIComponent sDKUIComponentParam) {
    initialize(navigatorModuleParam, mRZModuleParam, sDKUIComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final NavigatorModule navigatorModuleParam, final MRZModule mRZModuleParam,
      final SDKUIComponent sDKUIComponentParam) {
    // Order matters: each create() receives provider fields that were assigned earlier, so moving
    // a line above its dependency would hand the factory a field that is still null.
    this.contextProvider = new io_gallero_sdk_ui_di_components_SDKUIComponent_context(sDKUIComponentParam);
    this.checkCameraPermissionUseCaseProvider = CheckCameraPermissionUseCase_Factory.create(contextProvider);
    this.providesNavigatorProvider = DoubleCheck.provider(NavigatorModule_ProvidesNavigatorFactory.create(navigatorModuleParam));
    this.providesMrzScanningSessionProvider = MRZModule_ProvidesMrzScanningSessionFactory.create(mRZModuleParam);
    // DoubleCheck makes the presenter per component: two fragments injected by one component share
    // it.
    this.mRZCameraPresenterProvider = DoubleCheck.provider(MRZCameraPresenter_Factory.create(checkCameraPermissionUseCaseProvider, providesNavigatorProvider, providesMrzScanningSessionProvider));
    this.mrzScannerProvider = new io_gallero_sdk_ui_di_components_SDKUIComponent_mrzScanner(sDKUIComponentParam);
  }

  @Override
  public void inject(MRZCameraFragment mrzCameraFragment) {
    injectMRZCameraFragment(mrzCameraFragment);
  }

  private MRZCameraFragment injectMRZCameraFragment(MRZCameraFragment instance) {
    // Presenter, permission use case and scanner are set in this order through
    // BaseMRZCameraFragment's members injector. Each injection performs fresh get() calls, but the
    // memoized presenter comes back unchanged.
    BaseMRZCameraFragment_MembersInjector.injectMrzCameraPresenter(instance, mRZCameraPresenterProvider.get());
    BaseMRZCameraFragment_MembersInjector.injectCheckCameraPermissionUseCase(instance, checkCameraPermissionUseCaseProvider.get());
    BaseMRZCameraFragment_MembersInjector.injectMrzScanner(instance, mrzScannerProvider.get());
    return instance;
  }

  public static final class Builder {
    private NavigatorModule navigatorModule;

    private MRZModule mRZModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    public Builder navigatorModule(NavigatorModule navigatorModule) {
      this.navigatorModule = Preconditions.checkNotNull(navigatorModule);
      return this;
    }

    public Builder mRZModule(MRZModule mRZModule) {
      this.mRZModule = Preconditions.checkNotNull(mRZModule);
      return this;
    }

    public Builder sDKUIComponent(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = Preconditions.checkNotNull(sDKUIComponent);
      return this;
    }

    public MRZCameraComponent build() {
      // Checked in this order, so the first missing value is the one named in the
      // IllegalStateException.
      Preconditions.checkBuilderRequirement(navigatorModule, NavigatorModule.class);
      Preconditions.checkBuilderRequirement(mRZModule, MRZModule.class);
      Preconditions.checkBuilderRequirement(sDKUIComponent, SDKUIComponent.class);
      return new DaggerMRZCameraComponent(navigatorModule, mRZModule, sDKUIComponent);
    }
  }

  /**
   * Adapter that defers to the parent. Nothing is read until get(), and each get() reads again, so
   * the parent's own scoping decides instance identity.
   */
  private static class io_gallero_sdk_ui_di_components_SDKUIComponent_context implements Provider<Context> {
    private final SDKUIComponent sDKUIComponent;

    io_gallero_sdk_ui_di_components_SDKUIComponent_context(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = sDKUIComponent;
    }

    @Override
    public Context get() {
      // A null from the parent becomes a NullPointerException here, so the permission factory
      // never receives a null context.
      return Preconditions.checkNotNull(sDKUIComponent.context(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Same deferring adapter for the MRZ scanner; only the fragment injection calls it.
   */
  private static class io_gallero_sdk_ui_di_components_SDKUIComponent_mrzScanner implements Provider<MRZScanner> {
    private final SDKUIComponent sDKUIComponent;

    io_gallero_sdk_ui_di_components_SDKUIComponent_mrzScanner(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = sDKUIComponent;
    }

    @Override
    public MRZScanner get() {
      // Throws NullPointerException with this message if the parent yields no scanner.
      return Preconditions.checkNotNull(sDKUIComponent.mrzScanner(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
