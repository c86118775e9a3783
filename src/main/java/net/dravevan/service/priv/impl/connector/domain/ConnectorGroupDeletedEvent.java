/*
 * Marks that connector groups were deleted; it has no fields of its own.
 */
package net.dravevan.service.priv.impl.connector.domain;

import net.dravevan.data.AbstractDravevanEvent;

public class ConnectorGroupDeletedEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = 2599698834954338663L;
}
