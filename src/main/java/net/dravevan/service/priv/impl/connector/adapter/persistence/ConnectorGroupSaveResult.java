/*
 * Holds what saving a connector group produced: the saved group, the system settings in effect,
 * and the affected devices.
 */
package net.dravevan.service.priv.impl.connector.adapter.persistence;

import java.util.Collections;
import java.util.List;

import lombok.Builder;
import lombok.Data;
import lombok.NonNull;

import net.dravevan.data.schema.connector.ConnectorConfigGroupEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.system.SystemSettings;

@Data
@Builder
public class ConnectorGroupSaveResult {

    /**
     * The Lombok check makes the builder reject a null group.
     */
    @NonNull
    private final ConnectorConfigGroupEntity connectorGroup;
    /**
     * Left nullable, unlike the group.
     */
    private final SystemSettings systemSettings;
    /**
     * If the builder never sets devices, the list is empty and cannot be modified.
     */
    @Builder.Default
    private final List<DeviceEntity> devices = Collections.emptyList();
}
