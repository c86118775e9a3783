package net.dravevan.service.priv.impl.connector.domain.model;

import java.util.Set;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

/**
 * Request to delete the connector groups with the given ids.
 */
@Getter
@ToString
@Builder
public class ConnectorGroupDeleteCommand {

    private final Set<Long> ids;
}
