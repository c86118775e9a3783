package software.pritanor.dravevan.nms.impl.use_case.sync.operation;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;

import software.pritanor.dravevan.nms.impl.adapter.importer.Importer;
import software.pritanor.dravevan.nms.impl.adapter.licensing.LicensingDeviceAction;
import software.pritanor.dravevan.nms.impl.adapter.licensing.LicensingServerSync;
import software.pritanor.dravevan.nms.impl.adapter.licensing.LicensingZone;
import software.pritanor.dravevan.nms.impl.adapter.persistence.SyncOperationPersistence;
import software.pritanor.dravevan.nms.impl.sync_operation.ActionResult;
import software.pritanor.dravevan.nms.impl.sync_operation.LocalDevice;
import software.pritanor.dravevan.nms.impl.sync_operation.LocalSystem;
import software.pritanor.dravevan.nms.impl.sync_operation.LocalZone;
import software.pritanor.dravevan.nms.impl.sync_operation.NetworkMonitoringSystem;
import software.pritanor.dravevan.nms.impl.use_case.SyncOperationRegister;

/**
 * The steps of a sync run (DefaultSyncOperation, PanoptaSyncOperation) on both sides of the licence
 * step, for tests that begin behind the licence check. The check stays in force: the licensing
 * server is the stand-in that refuses every device, so a run through the use case ends at the
 * licence step. Here the importer, the local system and the persistence run as the operation runs
 * them, and the licence step's answer is the test's input: the licensing server's uuid for each
 * device to add, and its consent to each update and removal.
 */
public final class BehindTheLicenceCheck {

    private BehindTheLicenceCheck() {
    }

    /**
     * One run; {@code delete} as the Panopta operation runs it (devices the NMS no longer lists
     * are removed). Returns the run's context, whose progress holds the counts.
     */
    public static SyncOperationContext run(SyncOperationPersistence persistence, Importer importer, Long syncPresetId,
                                           Identity accountIdentity, boolean delete) throws Exception {
        SyncOperationContext context = SyncOperationContext.newInstance(syncPresetId, accountIdentity, importer,
                new SyncOperationRegister().register(syncPresetId));

        Result<NetworkMonitoringSystem> imported = importer.doImport();
        assertThat(imported.isSuccess()).as("%s", imported.isSuccess() ? "" : imported.error().getDetails()).isTrue();
        context.getOperationProgress().update(imported.get());

        LocalSystem localSystem = persistence.getLocalSystem(imported.get().getLocalZoneIds());
        localSystem.sync(imported.get(), persistence, delete);

        // here the operation asks the licensing server; behind the check, its answer is given
        if (localSystem.requiresLicensingSync()) {
            localSystem.sync(LicensingServerSync.newInstance(localSystem.findDevices(LocalDevice::requiresLicenseSync).stream()
                    .map(BehindTheLicenceCheck::answer)
                    .collect(Collectors.toSet())));
        }
        context.getOperationProgress().update(localSystem);

        if (delete) {
            persistence.createUpdateAndDelete(localSystem, context);
        } else {
            persistence.createAndUpdate(localSystem, context);
        }
        return context;
    }

    private static LicensingZone answer(LocalZone zone) {
        Set<LicensingDeviceAction> devices = zone.getDevices().stream()
                .map(device -> LicensingDeviceAction.newInstance(
                        device.requiresLicenseAddition() ? UUID.randomUUID().toString() : device.getUuid(),
                        device.getAddress(), device.getRequiredAction().getAction(), ActionResult.APPROVED))
                .collect(Collectors.toSet());
        return LicensingZone.newInstance(zone.getZoneId().getUuid(), devices);
    }
}
