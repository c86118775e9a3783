/*
 * A wizard step that hands the group stored in the shared context to every group service, loads
 * the oldest system settings record and applies its IPv6 settings, then opens a core connection
 * for each zone. It relies on an earlier step having put a GroupEntity under "group" in the
 * context. If no settings record exists, the run stops with a StepException wrapping an
 * IllegalStateException, before any zone connection is made.
 */
package net.dravevan.system.bootstrap.wizard.step;

import lombok.NonNull;

import net.dravevan.business.core.CoreApi;
import net.dravevan.business.core.OpManagement;
import net.dravevan.data.repository.system.settings.SystemSettingsRepository;
import net.dravevan.data.repository.zone.ZoneRepository;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.data.schema.system.SystemSettings;
import net.dravevan.system.bootstrap.StepException;
import net.dravevan.system.service.ServiceRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InternalInitializationWizardStep extends AbstractWizardStep {

    private static final Logger log = LoggerFactory.getLogger(InternalInitializationWizardStep.class);

    @NonNull
    private final CoreApi coreApi;

    @NonNull
    private final ServiceRegistry serviceRegistry;

    @NonNull
    private final SystemSettingsRepository systemSettingsRepo;

    @NonNull
    private final ZoneRepository zoneRepo;

    @Override
    public String getStepNameI18Key() {
        return "Initializing internal services";
    }

    @Override
    void doRun() throws StepException {
        // The context value is cast to GroupEntity for each service. A null lookup result is
        // passed on as null, and a value of another type raises ClassCastException.
        serviceRegistry.getGroupServices()
                .forEach(groupService ->
                        groupService.setGroup((GroupEntity) getContext().get("group"))
                );

        // Ordered by create time ascending, so the oldest settings record is used when several
        // exist.
        SystemSettings systemSettings = systemSettingsRepo.findFirstByOrderByCreateTimeAsc()
                .orElseThrow(() -> new StepException(new IllegalStateException("System settings not found")));

        systemSettings.applyIpv6Settings();

        // Success is recorded before the zone connections are created, so a failure while creating
        // them happens after the step was already marked succeeded.
        setStepSucceed();

        log.debug("Creating core connection(s) for zone(s)");
        OpManagement opManagement = coreApi.getOpManagement();
        // One createConnection call is made per zone returned by findAll; with no zones, none is
        // made.
        this.zoneRepo.findAll()
                .forEach(opManagement::createConnection);

        log.info("Internal initialization completed");
    }

    public InternalInitializationWizardStep(@NonNull final CoreApi coreApi,
                                            @NonNull final ServiceRegistry serviceRegistry,
                                            @NonNull final SystemSettingsRepository systemSettingsRepo,
                                            @NonNull final ZoneRepository zoneRepo) {
        super();
        this.coreApi = coreApi;
        this.serviceRegistry = serviceRegistry;
        this.systemSettingsRepo = systemSettingsRepo;
        this.zoneRepo = zoneRepo;

    }
}
