/*
 * Abstract credentials event base that adds only a serialization version identifier to
 * DravevanEvent.
 */
package net.dravevan._new.application.credentials.use_case.event;

import net.dravevan.unsorted.event.DravevanEvent;

public abstract class CredentialsEvent extends DravevanEvent {

    private static final long serialVersionUID = 2853142346203501234L;
}
