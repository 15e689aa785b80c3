package io.gallero.sdk.ui.di;

/**
 * Implemented by the screens' activities, which hand their DI component to their fragments.
 * A Java getter, so Kotlin hosts override {@code getComponent()} and callers read {@code component}.
 */
public interface HasComponent<C> {
    /**
     * The DI component an activity hands to its fragments so they can inject themselves.
     */
    C getComponent();
}
