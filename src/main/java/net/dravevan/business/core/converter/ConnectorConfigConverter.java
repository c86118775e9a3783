/*
 * Converts a stored connector configuration into its API form, copying its id and type and
 * converting each of its ports.
 */
package net.dravevan.business.core.converter;

import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.data.schema.connector.ConnectorConfigEntity;

import org.springframework.core.convert.converter.Converter;

import software.pritanor.core_api.data.ConnectorConfig;
import software.pritanor.core_api.data.Port;

@RequiredArgsConstructor
public class ConnectorConfigConverter implements Converter<ConnectorConfigEntity, ConnectorConfig> {

    @NonNull
    private final PortConverter portConverter;

    @Override
    public ConnectorConfig convert(ConnectorConfigEntity source) {
        // Each port goes through the shared PortConverter and is collected into a Set, so ports
        // that are equal under Port.equals merge into one and their order is not kept.
        final Set<Port> ports = source.getPorts().stream().map(this.portConverter::convert).collect(Collectors.toSet());
        final ConnectorConfig config = new ConnectorConfig();

        config.setId(source.getId());
        config.setType(source.getType());
        config.setPorts(ports);

        return config;
    }
}
