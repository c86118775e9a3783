/*
 * Declares one operation that takes a non-null set of Long ids and returns a set of DeviceEntity.
 */
package net.dravevan.service.priv.impl.connector.adapter.persistence;

import java.util.Set;

import lombok.NonNull;

import net.dravevan.data.schema.device.DeviceEntity;

public interface ConnectorGroupDeletePersistence {

    Set<DeviceEntity> delete(@NonNull Set<Long> ids);

}
