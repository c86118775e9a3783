/*
 * Declares a single operation that multicasts a Spring ApplicationEvent.
 */
package net.dravevan.business.core;

import org.springframework.context.ApplicationEvent;

public interface CoreEventMulticaster {

    void multicastEvent(ApplicationEvent event);
}
