/*
 * Builds operation objects and starts them for the core API: each method gets a fresh operation
 * from its factory, may link follow-up operations onto it, passes it to the matching manager and
 * returns that same instance to the caller. Chained operations are reachable only through the
 * returned head's next-operation links. Lombok supplies a package-private all-args constructor and
 * a builder, and its null checks reject a null dependency or argument with a NullPointerException.
 */
package net.dravevan.business.core;

import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.ExecutorInfo;
import net.dravevan.business.core.specific.operation.backup.BackupOpFactory;
import net.dravevan.business.core.specific.operation.backup.BackupOperation;
import net.dravevan.business.core.specific.operation.backup.BackupOperationManager;
import net.dravevan.business.core.specific.operation.discovery.DiscoveryOpFactory;
import net.dravevan.business.core.specific.operation.discovery.DiscoveryOperation;
import net.dravevan.business.core.specific.operation.discovery.DiscoveryOperationManager;
import net.dravevan.business.core.specific.operation.push.ConfigPushOpFactory;
import net.dravevan.business.core.specific.operation.push.PushOperation;
import net.dravevan.business.core.specific.operation.push.PushOperationManager;
import net.dravevan.business.core.specific.operation.scan.NetworkScanOpFactory;
import net.dravevan.business.core.specific.operation.scan.NetworkScanOperation;
import net.dravevan.business.core.specific.operation.scan.NetworkScanOperationManager;
import net.dravevan.data.repository.system.settings.SystemSettingsRepository;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.job.push.PushPresetEntity;
import net.dravevan.data.schema.job.scan.ScanPreset;
import net.dravevan.data.schema.system.SystemSettings;

@SuppressWarnings("Duplicates")
@Slf4j
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
public class CoreApiImpl implements CoreApi {

    /**
     * The only field with a generated getter; none of the methods below read it.
     */
    @Getter
    @NonNull
    private final OpManagement opManagement;
    @NonNull
    private final DiscoveryOperationManager discoveryOperationManager;
    @NonNull
    private final DiscoveryOpFactory discoveryOpFactory;
    @NonNull
    private final BackupOperationManager backupOperationManager;
    @NonNull
    private final BackupOpFactory backupOpFactory;
    @NonNull
    private final PushOperationManager pushOperationManager;
    @NonNull
    private final ConfigPushOpFactory pushOpFactory;
    @NonNull
    private final NetworkScanOperationManager networkScanOperationManager;
    @NonNull
    private final NetworkScanOpFactory networkScanOpFactory;
    @NonNull
    private final SystemSettingsRepository systemSettingsRepo;

    @Override
    public DiscoveryOperation runDiscoveryOp(@NonNull final Set<DeviceEntity> devices) {
        // Each call gets its own operation from the factory, so the returned object tracks only
        // this run.
        DiscoveryOperation discoveryOperation = discoveryOpFactory.get();

        discoveryOperationManager.runDiscovery(devices, discoveryOperation);

        return discoveryOperation;
    }

    @Override
    public BackupOperation runBackupOp(@NonNull final Set<DeviceEntity> devices) {
        BackupOperation backupOperation = backupOpFactory.get();

        backupOperationManager.runBackup(devices, backupOperation);

        return backupOperation;
    }

    @Override
    public DiscoveryOperation runDiscoveryAndBackupOps(@NonNull final Set<DeviceEntity> devices) {
        // Both operations are created up front so the backup can be linked before discovery
        // starts.
        DiscoveryOperation discoveryOperation = discoveryOpFactory.get();
        BackupOperation backupOperation = backupOpFactory.get();

        // The link is made before the manager receives the discovery. The caller gets only the
        // discovery operation back and reaches the backup through this link.
        discoveryOperation.setNextOperation(backupOperation);

        discoveryOperationManager.runDiscovery(devices, discoveryOperation);

        return discoveryOperation;
    }

    @Override
    public PushOperation runPushOp(
            @NonNull final PushPresetEntity preset
            , @NonNull final Set<DeviceEntity> devices
            , @NonNull final ExecutorInfo pushExecutor) {

        // The preset and executor go to the factory to build the operation, while the preset and
        // device set go to the manager that runs it.
        PushOperation pushOperation = pushOpFactory.get(preset, pushExecutor);

        pushOperationManager.runPush(preset, devices, pushOperation);

        return pushOperation;
    }

    @Override
    public NetworkScanOperation runNetworkScanOp(@NonNull ScanPreset preset, @NonNull ExecutorInfo executorInfo) {

        NetworkScanOperation scanOperation = networkScanOpFactory.get(preset, executorInfo);

        // Follow-up operations are chained only when the preset asks for discovered devices to be
        // added; otherwise the scan runs alone.
        if (preset.isAddDiscoveredDevices()) {

            // Uses the earliest-created settings record; with no record this is null and no
            // follow-ups are chained.
            SystemSettings systemSettings = systemSettingsRepo.findFirstByOrderByCreateTimeAsc().orElse(null);

            // chain follow-up operations onto the scan based on system settings
            if (systemSettings != null && systemSettings.isBackupWhenAdded()) {
                // Backup takes precedence: with both flags true the chain is scan, then discovery,
                // then backup, and the discover flag is never checked.
                final DiscoveryOperation discoveryOperation = this.discoveryOpFactory.get();
                scanOperation.setNextOperation(discoveryOperation);
                final BackupOperation backupOperation = this.backupOpFactory.get();
                discoveryOperation.setNextOperation(backupOperation);
            } else if (systemSettings != null && systemSettings.isDiscoverWhenAdded()) {
                final DiscoveryOperation discoveryOperation = this.discoveryOpFactory.get();
                scanOperation.setNextOperation(discoveryOperation);
            }
        }

        // The scan is started only after its chain is fully built, so the manager sees every
        // linked operation.
        networkScanOperationManager.runNetworkScan(preset, scanOperation);

        return scanOperation;
    }
}
