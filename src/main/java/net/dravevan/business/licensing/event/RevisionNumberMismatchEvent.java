package net.dravevan.business.licensing.event;

import net.dravevan.unsorted.event.AbstractDravevanEvent;

/**
 * Event indicating the local revision number did not match the licensing server revision number.
 */
@Deprecated
public class RevisionNumberMismatchEvent extends AbstractDravevanEvent {
}
