package net.dravevan.common.ui.event;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.common.ui.User;

import org.springframework.context.event.EventListener;
import org.vaadin.spring.events.EventBus;

/**
 * Hands the application events published through Spring on to the application event bus, from
 * which every open UI's event bus receives them.
 *
 * @param <U> type of the user the events carry
 */
@RequiredArgsConstructor
public class EventsBroker<U extends User<U>> {

    @NonNull
    private final EventBus.ApplicationEventBus applicationEventBus;

    @EventListener
    public void onApplicationEvent(AbstractBaseEvent<?> event) {
        applicationEventBus.publish(this, event);
    }
}
