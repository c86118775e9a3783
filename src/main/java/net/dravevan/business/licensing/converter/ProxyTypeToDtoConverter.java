/*
 * Maps the zone schema ProxyType from net.dravevan.data.schema.zone to the licensing DTO
 * ProxyType, matching constants by name. It is the reverse of DtoToProxyTypeConverter, which
 * targets net.dravevan.schema.ProxyType instead.
 */
package net.dravevan.business.licensing.converter;

import net.dravevan.data.schema.zone.ProxyType;

import org.springframework.core.convert.converter.Converter;

public enum ProxyTypeToDtoConverter implements Converter<ProxyType, software.pritanor.licensing_dto.dravevan.v3.ProxyType> {

    /**
     * A single stateless constant serves as the shared instance.
     */
    INSTANCE;

    @Override
    public software.pritanor.licensing_dto.dravevan.v3.ProxyType convert(ProxyType proxyType) {
        switch (proxyType) {
            case EMBEDDED:
                return software.pritanor.licensing_dto.dravevan.v3.ProxyType.EMBEDDED;
            case REMOTE_CORE:
                return software.pritanor.licensing_dto.dravevan.v3.ProxyType.REMOTE_CORE;
            case NETXMS_AGENT:
                return software.pritanor.licensing_dto.dravevan.v3.ProxyType.NETXMS_AGENT;
            // A constant added to the zone enum fails here until it is mapped; a null argument
            // throws NullPointerException at the switch.
            default:
                throw new IllegalStateException("Unsupported proxy type = " + proxyType);
        }
    }

}
