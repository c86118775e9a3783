package net.dravevan.service.priv.impl.core.connector.shared.dto.update;

import java.util.Collection;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

import software.pritanor.core_api.shared.ConnectorType;

/**
 * New settings of one connector of a connector group: whether it is enabled and its port numbers.
 */
@Getter
@ToString
@Builder
public class ConnectorUpdateDto {

    private final ConnectorType type;
    private final Boolean enabled;
    private final Collection<Integer> portCollection;
}
