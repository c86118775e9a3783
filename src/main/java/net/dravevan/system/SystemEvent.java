package net.dravevan.system;

import net.dravevan.data.AbstractDravevanEvent;

/**
 * Adds no fields or behaviour to AbstractDravevanEvent.
 */
public class SystemEvent extends AbstractDravevanEvent {

}
