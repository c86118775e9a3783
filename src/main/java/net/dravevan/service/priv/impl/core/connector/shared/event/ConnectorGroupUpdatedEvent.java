/*
 * Event that carries a connector config group entity after an update; the one field is marked
 * non-null, is set through the constructor or the Lombok builder, and is read through its getter.
 */
package net.dravevan.service.priv.impl.core.connector.shared.event;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.schema.connector.ConnectorConfigGroupEntity;

@Builder
public class ConnectorGroupUpdatedEvent extends AbstractDravevanEvent {
    private static final long serialVersionUID = 2391800801595741923L;

    @Getter
    @NonNull
    private final ConnectorConfigGroupEntity ccg;

    public ConnectorGroupUpdatedEvent(ConnectorConfigGroupEntity ccg) {
        this.ccg = ccg;
    }
}
