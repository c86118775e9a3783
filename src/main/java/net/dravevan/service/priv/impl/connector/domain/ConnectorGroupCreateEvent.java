/*
 * Carries a newly saved connector config group as an application event, so listeners get the
 * stored entity that the create use case publishes after saving.
 */
package net.dravevan.service.priv.impl.connector.domain;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.schema.connector.ConnectorConfigGroupEntity;

@Getter
@ToString
public class ConnectorGroupCreateEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = 1971646117911882312L;

    @NonNull
    private final ConnectorConfigGroupEntity connectorGroup;

    /**
     * The builder has one connectorGroup setter, which the create use case fills from the save
     * result.
     */
    @Builder
    public ConnectorGroupCreateEvent(ConnectorConfigGroupEntity connectorGroup) {
        this.connectorGroup = connectorGroup;
    }
}
