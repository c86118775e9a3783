package net.dravevan.common.ui.event.interceptor;

import java.io.Serializable;

/**
 * Runs before a view handles an event of the type it names.
 *
 * @param <E> type of the events it looks at
 */
@FunctionalInterface
public interface EventInterceptor<E> extends Serializable {

    /**
     * @return true to stop the event here, so the view and its widgets do not receive it
     */
    boolean intercept(E event);
}
