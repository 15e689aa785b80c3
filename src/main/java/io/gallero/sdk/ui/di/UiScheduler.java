package io.gallero.sdk.ui.di;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/** Marks the Scheduler of the main (UI) thread. */
@Qualifier
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface UiScheduler {
}
