package net.dravevan.business.database.event;

import net.dravevan.unsorted.event.AbstractDravevanEvent;

/**
 * Base class for events related to database actions.
 *
 */
public class DatabaseEvent extends AbstractDravevanEvent {
}
