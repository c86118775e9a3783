package net.dravevan.service.priv.impl.core.connector.shared.dto.update;

import java.util.Collection;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

/**
 * New settings of an existing connector group.
 */
@Getter
@ToString
@Builder
public class ConnectorGroupUpdateDto {

    private final Long id;
    private final String name;
    private final String description;
    private final Collection<ConnectorUpdateDto> connectorUpdateDtoCollection;
}
