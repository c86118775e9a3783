/*
 * System event that carries the service whose state changed. The protected constructor limits
 * creation to subclasses and same-package code.
 */
package net.dravevan.system.service;

import net.dravevan.system.SystemEvent;

/**
 * Dispatched when a service is started/stopped
 *
 */
public class ServiceStateChangedEvent extends SystemEvent {

    private final Service service;

    protected ServiceStateChangedEvent(final Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}
