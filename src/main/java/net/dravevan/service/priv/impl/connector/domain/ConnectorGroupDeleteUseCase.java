/*
 * Defines the domain entry point for deleting the connector group that a command describes.
 */
package net.dravevan.service.priv.impl.connector.domain;

import lombok.NonNull;

import net.dravevan.service.priv.impl.connector.domain.model.ConnectorGroupDeleteCommand;

public interface ConnectorGroupDeleteUseCase
{
    void delete(@NonNull ConnectorGroupDeleteCommand command) throws ConnectorGroupDeleteException;
}
