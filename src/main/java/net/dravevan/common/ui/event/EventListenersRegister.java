package net.dravevan.common.ui.event;

/**
 * Where the widgets of a view register to receive the application events the view receives.
 */
public interface EventListenersRegister {

    void addEventListener(EventListener<?> listener);

    void removeEventListener(EventListener<?> listener);
}
