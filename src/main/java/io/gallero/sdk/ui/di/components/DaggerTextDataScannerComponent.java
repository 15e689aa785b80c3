/*
 * Builds the Provider graph for the text data scanner fragment once, in initialize(), and reads it
 * on every inject call. The context and the generic text recognizer are pulled lazily from the
 * parent SDKUIComponent through adapter Providers that re-query the parent on each get() and
 * reject null. Only the navigator is memoized, through DoubleCheck. The presenter provider is a
 * plain factory, so nothing here caches the presenter, but presenters built from one component
 * share a Navigator. The builder requires both the NavigatorModule and the parent before build().
 */
package io.gallero.sdk.ui.di.components;

import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.gallero.sdk.generictext.GenericTextRecognizer;
import io.gallero.sdk.ui.di.modules.NavigatorModule;
import io.gallero.sdk.ui.di.modules.NavigatorModule_ProvidesNavigatorFactory;
import io.gallero.sdk.ui.utils.navigator.Navigator;
import io.gallero.sdk.ui.view.generictext.BaseTextDataScannerFragment_MembersInjector;
import io.gallero.sdk.ui.view.generictext.TextDataScannerFragment;
import io.gallero.sdk.ui.view.generictext.TextDataScannerPresenter;
import io.gallero.sdk.ui.view.generictext.TextDataScannerPresenter_Factory;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase_Factory;

import javax.inject.Provider;

/**
 * Dagger component that injects TextDataScannerFragment, drawing its dependencies from an
 * SDKUIComponent and a NavigatorModule.
 */
public final class DaggerTextDataScannerComponent implements TextDataScannerComponent {
  private Provider<Context> contextProvider;

  /**
   * Used only as an input to the presenter factory; the fragment is not handed a permission use
   * case of its own.
   */
  private Provider<CheckCameraPermissionUseCase> checkCameraPermissionUseCaseProvider;

  private Provider<Navigator> providesNavigatorProvider;

  /**
   * Not memoized: each injection gets a presenter through a new factory get().
   */
  private Provider<TextDataScannerPresenter> textDataScannerPresenterProvider;

  /**
   * Assigned last because no other provider in this graph depends on it.
   */
  private Provider<GenericTextRecognizer> genericTextRecognizerProvider;

  private DaggerTextDataScannerComponent(NavigatorModule navigatorModuleParam,
      SDKUIComponent sDKUIComponentParam) {

    initialize(navigatorModuleParam, sDKUIComponentParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final NavigatorModule navigatorModuleParam,
      final SDKUIComponent sDKUIComponentParam) {
    // Order matters: each factory captures provider fields assigned above it, and a field used
    // before assignment would still be null.
    this.contextProvider = new io_gallero_sdk_ui_di_components_SDKUIComponent_context(sDKUIComponentParam);
    this.checkCameraPermissionUseCaseProvider = CheckCameraPermissionUseCase_Factory.create(contextProvider);
    // DoubleCheck: the first get() calls NavigatorModule, and every later presenter from this
    // component reuses that Navigator.
    this.providesNavigatorProvider = DoubleCheck.provider(NavigatorModule_ProvidesNavigatorFactory.create(navigatorModuleParam));
    // Takes the permission and navigator providers, so both must already be assigned.
    this.textDataScannerPresenterProvider = TextDataScannerPresenter_Factory.create(checkCameraPermissionUseCaseProvider, providesNavigatorProvider);
    this.genericTextRecognizerProvider = new io_gallero_sdk_ui_di_components_SDKUIComponent_genericTextRecognizer(sDKUIComponentParam);
  }

  @Override
  public void inject(TextDataScannerFragment textDataScannerFragment) {
    injectTextDataScannerFragment(textDataScannerFragment);
  }

  private TextDataScannerFragment injectTextDataScannerFragment(TextDataScannerFragment instance) {
    // Presenter first, then recognizer, each set through BaseTextDataScannerFragment's members
    // injector. Every inject call performs new get() calls.
    BaseTextDataScannerFragment_MembersInjector.injectTextDataScannerPresenter(instance, textDataScannerPresenterProvider.get());
    BaseTextDataScannerFragment_MembersInjector.injectGenericTextRecognizer(instance, genericTextRecognizerProvider.get());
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

    public TextDataScannerComponent build() {
      // Checked in this order, so with nothing set, the IllegalStateException names
      // NavigatorModule first.
      Preconditions.checkBuilderRequirement(navigatorModule, NavigatorModule.class);
      Preconditions.checkBuilderRequirement(sDKUIComponent, SDKUIComponent.class);
      return new DaggerTextDataScannerComponent(navigatorModule, sDKUIComponent);
    }
  }

  /**
   * Adapter that defers to the parent until get() and asks it again on every call.
   */
  private static class io_gallero_sdk_ui_di_components_SDKUIComponent_context implements Provider<Context> {
    private final SDKUIComponent sDKUIComponent;

    io_gallero_sdk_ui_di_components_SDKUIComponent_context(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = sDKUIComponent;
    }

    @Override
    public Context get() {
      // A null context from the parent throws NullPointerException here instead of reaching the
      // permission use case.
      return Preconditions.checkNotNull(sDKUIComponent.context(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Same deferring adapter for the recognizer; only the fragment injection reads it.
   */
  private static class io_gallero_sdk_ui_di_components_SDKUIComponent_genericTextRecognizer implements Provider<GenericTextRecognizer> {
    private final SDKUIComponent sDKUIComponent;

    io_gallero_sdk_ui_di_components_SDKUIComponent_genericTextRecognizer(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = sDKUIComponent;
    }

    @Override
    public GenericTextRecognizer get() {
      // Throws NullPointerException with this message when the parent returns no recognizer.
      return Preconditions.checkNotNull(sDKUIComponent.genericTextRecognizer(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
