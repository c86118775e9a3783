/*
 * Read-only port that the export use case calls to load devices, together with their backups, for
 * one account and export mode.
 */
package net.dravevan.service.priv.impl.device.backup.export.adapter.persistence;

import java.util.List;

import lombok.NonNull;

import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.service.priv.impl.device.backup.export.domain.model.ExportType;

import org.springframework.transaction.annotation.Transactional;

@Transactional(readOnly = true)
public interface ExportBackupsGetPersistence {
    /**
     * Both arguments are rejected when null, and the list it returns drives the zip layout.
     */
    List<DeviceEntity> getBackups(@NonNull SystemAccountEntity account, @NonNull ExportType exportType);
}
