package net.dravevan.service.priv.impl.device.backup.export.adapter.persistence;

import java.util.List;

import lombok.NonNull;

import net.dravevan.schema.Device;
import net.dravevan.schema.SystemAccount;
import net.dravevan.service.priv.impl.device.backup.export.domain.model.ExportType;

import org.springframework.transaction.annotation.Transactional;

/**
 * Every method runs in a read-only transaction, so implementations must not write.
 */
@Transactional(readOnly = true)
public interface ExportBackupsGetPersistence {
    List<Device> getBackups(@NonNull SystemAccount account, @NonNull ExportType exportType);
}
