/*
 * Builds the barcode camera fragment's graph with direct constructor calls and no Provider fields,
 * except for the navigator. Each inject call constructs a fresh BarcodeCameraPresenter and fresh
 * use cases, and reads the context and barcode file storage from the parent SDKUIComponent anew
 * each time. The navigator is the one memoized binding: DoubleCheck creates it once per component,
 * so every fragment injected by one component gets the same Navigator. After build() succeeds,
 * callers only need inject().
 */
package io.gallero.sdk.ui.di.components;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui.di.modules.BarcodeModule;
import io.gallero.sdk.ui.di.modules.NavigatorModule;
import io.gallero.sdk.ui.di.modules.NavigatorModule_ProvidesNavigatorFactory;
import io.gallero.sdk.ui.utils.navigator.Navigator;
import io.gallero.sdk.ui.view.barcode.BarcodeCameraFragment;
import io.gallero.sdk.ui.view.barcode.BarcodeCameraPresenter;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;
import io.gallero.sdk.ui.view.interactor.SaveBarcodePreviewFrameUseCase;
import io.gallero.sdk.ui.view.interactor.SaveBarcodeTakenPictureUseCase;

import javax.inject.Provider;

/**
 * Hand-written in the style of Dagger's generated code for BarcodeCameraComponent: the presenter
 * and its use cases are built on each injection from the parent SDKUIComponent, the navigator is
 * memoized per component, the session comes from BarcodeModule.
 */
public final class DaggerBarcodeCameraComponent implements BarcodeCameraComponent {
  /**
   * Queried on every getter call and never cached here, so the parent decides whether the context
   * and the storage are shared.
   */
  private final SDKUIComponent sDKUIComponent;

  /**
   * Kept so that providesBarcodeScanningSession() runs once per presenter built, which is once per
   * injection.
   */
  private final BarcodeModule barcodeModule;

  /**
   * Set in initialize(), so it is non-null once the constructor returns. Because of DoubleCheck,
   * the first get() calls NavigatorModule and later calls return that same Navigator.
   */
  private Provider<Navigator> providesNavigatorProvider;

  private DaggerBarcodeCameraComponent(NavigatorModule navigatorModuleParam,
      BarcodeModule barcodeModuleParam, SDKUIComponent sDKUIComponentParam) {
    this.sDKUIComponent = sDKUIComponentParam;
    this.barcodeModule = barcodeModuleParam;
    initialize(navigatorModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  private CheckCameraPermissionUseCase getCheckCameraPermissionUseCase() {
    // checkNotNull turns a null from the parent into a NullPointerException carrying this message,
    // instead of passing null into the use case.
    return new CheckCameraPermissionUseCase(Preconditions.checkNotNull(sDKUIComponent.context(), "Cannot return null from a non-@Nullable component method"));
  }

  private SaveBarcodeTakenPictureUseCase getSaveBarcodeTakenPictureUseCase() {
    return new SaveBarcodeTakenPictureUseCase(Preconditions.checkNotNull(sDKUIComponent.barcodeFileStorage(), "Cannot return null from a non-@Nullable component method"));
  }

  private SaveBarcodePreviewFrameUseCase getSaveBarcodePreviewFrameUseCase() {
    return new SaveBarcodePreviewFrameUseCase(Preconditions.checkNotNull(sDKUIComponent.barcodeFileStorage(), "Cannot return null from a non-@Nullable component method"));
  }

  private BarcodeCameraPresenter getBarcodeCameraPresenter() {
    // Argument order must match BarcodeCameraPresenter's constructor: permission check,
    // taken-picture save, preview-frame save, session, navigator. Every call builds new use cases.
    return new BarcodeCameraPresenter(getCheckCameraPermissionUseCase(), getSaveBarcodeTakenPictureUseCase(), getSaveBarcodePreviewFrameUseCase(), Preconditions.checkNotNull(barcodeModule.providesBarcodeScanningSession(), "Cannot return null from a non-@Nullable @Provides method"), providesNavigatorProvider.get());
  }

  @SuppressWarnings("unchecked")
  private void initialize(final NavigatorModule navigatorModuleParam) {
    this.providesNavigatorProvider = DoubleCheck.provider(NavigatorModule_ProvidesNavigatorFactory.create(navigatorModuleParam));
  }

  @Override
  public void inject(BarcodeCameraFragment barcodeCameraFragment) {
    injectBarcodeCameraFragment(barcodeCameraFragment);
  }

  private BarcodeCameraFragment injectBarcodeCameraFragment(BarcodeCameraFragment instance) {
    // getCheckCameraPermissionUseCase() runs twice per injection, once inside
    // getBarcodeCameraPresenter() and once on the next line, so the presenter and the fragment
    // each hold their own instance.
    instance.setBarcodeCameraPresenter(getBarcodeCameraPresenter());
    instance.setCheckCameraPermissionUseCase(getCheckCameraPermissionUseCase());
    return instance;
  }

  public static final class Builder {
    private SDKUIComponent sDKUIComponent;

    private NavigatorModule navigatorModule;

    private BarcodeModule barcodeModule;

    private Builder() {
    }

    public Builder sDKUIComponent(SDKUIComponent sDKUIComponent) {
      // A null argument throws NullPointerException here, at set time, so build() only has to
      // catch values never set. Calling a setter again replaces the earlier value.
      this.sDKUIComponent = Preconditions.checkNotNull(sDKUIComponent);
      return this;
    }

    public Builder navigatorModule(NavigatorModule navigatorModule) {
      this.navigatorModule = Preconditions.checkNotNull(navigatorModule);
      return this;
    }

    public Builder barcodeModule(BarcodeModule barcodeModule) {
      this.barcodeModule = Preconditions.checkNotNull(barcodeModule);
      return this;
    }

    /** The parent component and both modules are required; build() throws if one was never set. */
    public BarcodeCameraComponent build() {
      // Checks run in this order: with nothing set, the IllegalStateException names
      // NavigatorModule first.
      Preconditions.checkBuilderRequirement(navigatorModule, NavigatorModule.class);
      Preconditions.checkBuilderRequirement(barcodeModule, BarcodeModule.class);
      Preconditions.checkBuilderRequirement(sDKUIComponent, SDKUIComponent.class);
      return new DaggerBarcodeCameraComponent(navigatorModule, barcodeModule, sDKUIComponent);
    }
  }
}
