/*
 * Defines the domain entry point for creating a connector group from a command object.
 */
package net.dravevan.service.priv.impl.connector.domain;

import lombok.NonNull;

import net.dravevan.service.priv.impl.connector.domain.model.ConnectorGroupCreateCommand;

public interface ConnectorGroupCreateUseCase
{

    /**
     * Failure is signalled through the checked create exception rather than a return value.
     */
    void createConnectorGroupConfigGroup(@NonNull ConnectorGroupCreateCommand connectorGroupCreateCommand)
            throws ConnectorGroupCreateException;

}
