/*
 * Maps each licensing DTO ProxyType constant to the net.dravevan.schema.ProxyType constant of the
 * same name.
 */
package net.dravevan.business.licensing.converter;

import org.springframework.core.convert.converter.Converter;

import software.pritanor.licensing_dto.dravevan.v3.ProxyType;

public enum DtoToProxyTypeConverter implements Converter<ProxyType, net.dravevan.schema.ProxyType> {
    /**
     * A single stateless constant serves as the one shared converter instance.
     */
    INSTANCE;

    @Override
    public net.dravevan.schema.ProxyType convert(ProxyType proxyType) {
        switch (proxyType) {
            case EMBEDDED:
                return net.dravevan.schema.ProxyType.EMBEDDED;
            case REMOTE_CORE:
                return net.dravevan.schema.ProxyType.REMOTE_CORE;
            case NETXMS_AGENT:
                return net.dravevan.schema.ProxyType.NETXMS_AGENT;
            // Reached only for a DTO constant beyond these three; a null argument throws
            // NullPointerException at the switch instead.
            default:
                throw new IllegalStateException("Unsupported proxy type = " + proxyType);
        }
    }

}
