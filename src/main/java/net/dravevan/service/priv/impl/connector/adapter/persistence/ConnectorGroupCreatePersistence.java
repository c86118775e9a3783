/*
 * Defines the contract for storing a new connector group, which takes a create command and returns
 * a save result or throws a create exception.
 */
package net.dravevan.service.priv.impl.connector.adapter.persistence;

import lombok.NonNull;

import net.dravevan.service.priv.impl.connector.domain.ConnectorGroupCreateException;
import net.dravevan.service.priv.impl.connector.domain.model.ConnectorGroupCreateCommand;

public interface ConnectorGroupCreatePersistence {
    /**
     * The command is marked non-null, and failures surface as the checked create exception.
     */
    ConnectorGroupSaveResult save(
            @NonNull final ConnectorGroupCreateCommand connectorGroupCreateCommand)
            throws ConnectorGroupCreateException;
}
