/*
 * Hands a component the background Scheduler of an RXModule. get() goes through the static
 * provideBackgroundTaskScheduler, which calls the module each time, and create() builds the
 * wrapper. The module returns RxJava's shared Schedulers.io(), so every get() yields the same
 * Scheduler.
 */
package io.gallero.sdk.ui.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

/**
 * Dagger factory delegating to RXModule.provideBackgroundTaskScheduler on each get().
 */
public final class RXModule_ProvideBackgroundTaskSchedulerFactory implements Factory<Scheduler> {
  private final RXModule module;

  public RXModule_ProvideBackgroundTaskSchedulerFactory(RXModule module) {
    this.module = module;
  }

  @Override
  public Scheduler get() {
    return provideBackgroundTaskScheduler(module);
  }

  public static RXModule_ProvideBackgroundTaskSchedulerFactory create(RXModule module) {
    return new RXModule_ProvideBackgroundTaskSchedulerFactory(module);
  }

  public static Scheduler provideBackgroundTaskScheduler(RXModule instance) {
    return Preconditions.checkNotNull(instance.provideBackgroundTaskScheduler(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
