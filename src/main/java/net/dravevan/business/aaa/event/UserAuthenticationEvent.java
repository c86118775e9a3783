/*
 * Abstract user authentication event base that adds only a serialization version identifier to
 * DravevanEvent.
 */
package net.dravevan.business.aaa.event;

import net.dravevan.unsorted.event.DravevanEvent;

public abstract class UserAuthenticationEvent extends DravevanEvent {

    private static final long serialVersionUID = -5708073126785669809L;
}
