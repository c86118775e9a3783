package net.dravevan._new.application.zone.adapter.web.rest.create;

import lombok.Data;

import net.dravevan._new.application.zone.adapter.web.rest.NetxmsProxyDto;
import net.dravevan.data.schema.zone.ProxyType;

/**
 * Body of a zone create request; the class-level constraint checks it as a whole.
 */
@Data
@ZoneCreateRequestConstraint
public final class ZoneCreateRequest {

    private String name;
    private String number;
    private String description;
    private ProxyType proxyType;
    private NetxmsProxyDto netxmsProxyDto;

    @Override
    public String toString() {
        return "ZoneCreateRequest{" +
                "name='" + name + '\'' +
                ", number='" + number + '\'' +
                ", description='" + description + '\'' +
                ", proxyType=" + proxyType +
                ", netxmsProxyDto=" + netxmsProxyDto +
                '}';
    }
}
