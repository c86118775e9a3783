package software.pritanor.dravevan.aaa.spi.event;

import net.dravevan.data.AbstractDravevanEvent;

/**
 * Base abstract class for all AAA events
 */
public abstract class AbstractDravevanAAAEvent extends AbstractDravevanEvent {
}
