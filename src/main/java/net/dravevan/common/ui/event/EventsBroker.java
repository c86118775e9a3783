package net.dravevan.common.ui.event;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.common.ui.User;

import org.springframework.context.event.EventListener;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.vaadin.spring.events.EventBus;

/**
 * Hands the application events published through Spring on to the application event bus, from
 * which every open UI's event bus receives them: after the current transaction commits, unless
 * the event does not wait for it, and never the events that are not pushed to the UI.
 *
 * @param <U> type of the user the events carry
 */
@RequiredArgsConstructor
public class EventsBroker<U extends User<U>> {

    @NonNull
    private final EventBus.ApplicationEventBus applicationEventBus;

    @EventListener
    public void onApplicationEvent(AbstractBaseEvent<?> event) {
        if (!event.isPushToUi()) {
            return;
        }
        if (event.isTxSyncBeforePush() && TransactionSynchronizationManager.isSynchronizationActive()) {
            TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
                @Override
                public void afterCommit() {
                    applicationEventBus.publish(EventsBroker.this, event);
                }
            });
            return;
        }
        applicationEventBus.publish(this, event);
    }
}
