/*
 * Immutable, builder-made pair of the devices to back up and the system settings, both required
 * non-null by Lombok at build time.
 */
package net.dravevan.business.core.specific.operation.backup.persistence;

import java.util.Set;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.system.SystemSettings;

@Builder
@Getter
public class BackupData {

    @NonNull
    private final Set<DeviceEntity> devices;

    @NonNull
    private final SystemSettings systemSettings;
}
