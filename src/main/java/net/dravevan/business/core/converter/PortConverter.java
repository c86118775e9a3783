/*
 * Maps a stored port entity to an API port by copying its id and number.
 */
package net.dravevan.business.core.converter;

import net.dravevan.data.schema.connector.PortEntity;

import org.springframework.core.convert.converter.Converter;

import software.pritanor.core_api.data.Port;

public class PortConverter implements Converter<PortEntity, Port> {

    @Override
    public Port convert(PortEntity source) {
        final Port port = new Port();
        port.setId(source.getId());
        // The entity's port field becomes the API's portNumber.
        port.setPortNumber(source.getPort());
        return port;
    }
}
