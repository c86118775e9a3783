package net.dravevan.common.ui.event;

import java.io.Serializable;

/**
 * Receives the application events of the type it names, inside the UI it belongs to.
 *
 * @param <E> type of the events it receives
 */
@FunctionalInterface
public interface EventListener<E> extends Serializable {

    void onEvent(E event);
}
