/*
 * Adapts the core's event-multicasting interface to Spring's ApplicationEventMulticaster, logging
 * each event at trace level before passing it on unchanged.
 */
package net.dravevan.business.core;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.event.ApplicationEventMulticaster;

@RequiredArgsConstructor
public final class SpringEventMulticasterAdapter implements CoreEventMulticaster {

    private static final Logger log = LoggerFactory.getLogger(SpringEventMulticasterAdapter.class);

    /**
     * Lombok's null check makes construction fail with a NullPointerException when no Spring
     * multicaster is given.
     */
    @NonNull
    private final ApplicationEventMulticaster springMulticaster;

    @Override
    public void multicastEvent(ApplicationEvent event) {
        log.trace("Multicast '{}'", event);
        springMulticaster.multicastEvent(event);
    }
}
