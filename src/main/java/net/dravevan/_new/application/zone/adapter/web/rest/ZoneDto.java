package net.dravevan._new.application.zone.adapter.web.rest;

import lombok.Data;

import net.dravevan.data.schema.zone.ProxyType;

/**
 * A zone as REST v3 returns it. Only the proxy of the zone's proxy type is set.
 */
@Data
public class ZoneDto {

    private String uuid;
    private String name;
    private String number;
    private String description;
    private Boolean isDefault;
    private ProxyType proxyType;
    private RemoteCoreProxyDto remoteCoreProxy;
    private NetxmsProxyDto netxmsProxy;

    @Override
    public String toString() {
        return "ZoneDto{" +
                "uuid='" + uuid + '\'' +
                ", name='" + name + '\'' +
                ", number='" + number + '\'' +
                ", description='" + description + '\'' +
                ", isDefault=" + isDefault +
                ", proxyType=" + proxyType +
                ", remoteCoreProxy=" + remoteCoreProxy +
                ", netxmsProxy=" + netxmsProxy +
                '}';
    }
}
