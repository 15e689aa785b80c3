/*
 * Wraps an MRZModule so a component can ask for its MrzScanningSession through the Factory
 * interface. get() and the static providesMrzScanningSession both call the module, and create()
 * builds the wrapper. Nothing is cached here, but the module returns its one stored session on
 * every call.
 */
package io.gallero.sdk.ui.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui.view.mrz.MrzScanningSession;

/**
 * Dagger factory delegating to MRZModule.providesMrzScanningSession on each get().
 */
public final class MRZModule_ProvidesMrzScanningSessionFactory implements Factory<MrzScanningSession> {
  private final MRZModule module;

  public MRZModule_ProvidesMrzScanningSessionFactory(MRZModule module) {
    this.module = module;
  }

  @Override
  public MrzScanningSession get() {
    return providesMrzScanningSession(module);
  }

  public static MRZModule_ProvidesMrzScanningSessionFactory create(MRZModule module) {
    return new MRZModule_ProvidesMrzScanningSessionFactory(module);
  }

  public static MrzScanningSession providesMrzScanningSession(MRZModule instance) {
    // If the session is null, the call fails here with a NullPointerException carrying this
    // message instead of handing null to a presenter.
    return Preconditions.checkNotNull(instance.providesMrzScanningSession(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
