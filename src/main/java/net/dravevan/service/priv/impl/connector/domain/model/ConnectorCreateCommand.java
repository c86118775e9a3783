package net.dravevan.service.priv.impl.connector.domain.model;

import java.util.Set;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

import software.pritanor.core_api.shared.ConnectorType;

/**
 * One connector of a new connector group: its type, whether it is enabled and its port numbers.
 */
@Getter
@ToString
@Builder
public class ConnectorCreateCommand {

    @NotNull
    private final ConnectorType type;

    @NotNull
    private final Boolean enabled;

    @NotEmpty
    private final Set<Integer> ports;
}
