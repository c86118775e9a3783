/*
 * Persistence adapter that hands the export query straight to the backup repository, within a
 * read-only transaction.
 */
package net.dravevan.service.priv.impl.device.backup.export.adapter.persistence;

import java.util.List;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.application.backup.adapter.persistence.impl.repository.BackupRepository;
import net.dravevan.business.database.RepositoryProvider;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.service.priv.impl.device.backup.export.domain.model.ExportType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

@Builder
@Transactional(readOnly = true)
public class ExportBackupsGetPersistenceImpl implements ExportBackupsGetPersistence {

    private static final Logger log = LoggerFactory.getLogger(ExportBackupsGetPersistenceImpl.class);

    @NonNull
    private final RepositoryProvider repositoryProvider;

    @Override
    public List<DeviceEntity> getBackups(@NonNull SystemAccountEntity account, @NonNull ExportType exportType) {
        // The repository is looked up on each call rather than cached. The export code reads
        // device.getBackups() and device.getZone() from the returned entities, so those must be
        // loaded or still loadable after this transaction ends.
        return repositoryProvider.lookup(BackupRepository.class).getDevicesWithBackupsForExport(account, exportType);
    }
}
