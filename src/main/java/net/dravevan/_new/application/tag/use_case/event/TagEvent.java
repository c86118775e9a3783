/*
 * Abstract tag event base that adds only a serialization version identifier to DravevanEvent.
 */
package net.dravevan._new.application.tag.use_case.event;

import net.dravevan.unsorted.event.DravevanEvent;

public abstract class TagEvent extends DravevanEvent {

    private static final long serialVersionUID = -5810630477161503695L;

}
