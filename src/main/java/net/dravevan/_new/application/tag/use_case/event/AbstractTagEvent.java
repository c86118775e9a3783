/*
 * Abstract base that groups tag-related events under the application's shared event type.
 */
package net.dravevan._new.application.tag.use_case.event;

import net.dravevan.data.AbstractDravevanEvent;

public abstract class AbstractTagEvent extends AbstractDravevanEvent {
    private static final long serialVersionUID = -5810630477161503695L;
}
