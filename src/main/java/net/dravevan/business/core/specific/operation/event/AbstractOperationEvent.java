/*
 * Abstract base for operation events that adds only a serialization version to the parent event.
 */
package net.dravevan.business.core.specific.operation.event;

import net.dravevan.data.AbstractDravevanEvent;

public abstract class AbstractOperationEvent extends AbstractDravevanEvent {

  private static final long serialVersionUID = -1873278619862457421L;
}
