package net.dravevan._new.application.zone.use_case.zone_create;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import net.dravevan.data.schema.zone.ProxyType;

/**
 * Name, number and proxy type are required, and the builder rejects null. The NetXMS proxy info is
 * read only for a NETXMS_AGENT zone.
 */
@Value
@Builder
public class ZoneCreateCommand {

    @NonNull
    String name;
    @NonNull
    String number;
    String description;
    @NonNull
    ProxyType proxyType;
    NetxmsProxyInfo netxmsProxyInfo;

    @Override
    public String toString() {
        return "ZoneCreateCommand{" +
                "name='" + name + '\'' +
                ", number='" + number + '\'' +
                ", description='" + description + '\'' +
                ", proxyType=" + proxyType +
                ", netxmsProxyInfo=" + netxmsProxyInfo +
                '}';
    }
}
