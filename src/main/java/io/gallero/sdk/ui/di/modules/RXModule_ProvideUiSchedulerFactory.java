/*
 * Hands a component the main-thread Scheduler of an RXModule. get() forwards to the static
 * provideUiScheduler, which asks the module on each call, and create() builds the wrapper. The
 * module returns AndroidSchedulers.mainThread(), so work scheduled on it runs on the main looper.
 */
package io.gallero.sdk.ui.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

/**
 * Dagger factory delegating to RXModule.provideUiScheduler on each get().
 */
public final class RXModule_ProvideUiSchedulerFactory implements Factory<Scheduler> {
  private final RXModule module;

  public RXModule_ProvideUiSchedulerFactory(RXModule module) {
    this.module = module;
  }

  @Override
  public Scheduler get() {
    return provideUiScheduler(module);
  }

  public static RXModule_ProvideUiSchedulerFactory create(RXModule module) {
    return new RXModule_ProvideUiSchedulerFactory(module);
  }

  public static Scheduler provideUiScheduler(RXModule instance) {
    return Preconditions.checkNotNull(instance.provideUiScheduler(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
