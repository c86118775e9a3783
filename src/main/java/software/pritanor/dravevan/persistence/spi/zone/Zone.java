package software.pritanor.dravevan.persistence.spi.zone;

import java.util.Set;

import lombok.Builder;
import lombok.Value;

import net.dravevan.data.schema.zone.ProxyType;
import net.dravevan.data.schema.zone.ZoneEntity;

import software.pritanor.core_api.other.logging.LogLevel;
import software.pritanor.dravevan.persistence.spi.device.Device;
import software.pritanor.dravevan.persistence.spi.tag.Tag;

/**
 * Persistence layer representation of a zone. {@code primary} is the zone's default flag.
 */
@Value
@Builder(toBuilder = true)
public class Zone {

    Long id;
    Long createTime;
    String uuid;
    String number;
    String name;
    boolean primary;
    String description;
    ProxyType proxyType;
    boolean collectDeviceOutput;
    LogLevel logLevel;
    RemoteCoreData remoteCoreData;
    NetxmsProxyData netxmsProxyData;
    Set<Device> devices;
    Set<Tag> tags;
    long devicesCount;
    long tagsCount;
    ZoneEntity.ProxyState proxyState;
}
