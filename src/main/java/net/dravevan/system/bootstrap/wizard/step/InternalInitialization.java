/*
 * Wizard step that takes the group an earlier step stored in the context under
 * WizardConstants.GROUP and hands it to every group service. It then applies that group's
 * system-settings IPv6 configuration and opens a core connection for each stored zone. A value
 * under that key that is not a GroupEntity makes the cast throw ClassCastException. No exception
 * is caught here, so any runtime failure propagates out of run unchanged.
 */
package net.dravevan.system.bootstrap.wizard.step;

import lombok.NonNull;

import net.dravevan._new.application.zone.adapter.persistence.impl.repository.ZoneRepository;
import net.dravevan.business.core.CoreApi;
import net.dravevan.business.core.OpManagement;
import net.dravevan.business.database.repository.SystemSettingsRepository;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.system.bootstrap.StepException;
import net.dravevan.system.bootstrap.wizard.WizardConstants;
import net.dravevan.system.service.ServiceRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InternalInitialization extends AbstractWizardStep {

    private static final Logger log = LoggerFactory.getLogger(InternalInitialization.class);

    @NonNull private final CoreApi coreApi;
    @NonNull private final ServiceRegistry serviceRegistry;
    @NonNull private final SystemSettingsRepository systemSettingsRepo;
    @NonNull private final ZoneRepository zoneRepo;

    @Override
    public String getStepNameI18Key() {
        return "Initializing internal services";
    }

    @Override
    void doRun() throws StepException {
        // make sure that group on all services is set up

        serviceRegistry.getGroupServices()
                .forEach(groupService -> groupService.setGroup((GroupEntity) this.getContext().get(WizardConstants.GROUP)));

        // apply IPv6 settings from system settings
        systemSettingsRepo.findByGroup((GroupEntity) this.getContext().get(WizardConstants.GROUP)).applyIpv6Settings();
        // Success is recorded once the group settings are applied, before the zone connections
        // below are opened.
        this.setStepSucceed();

        // init connections
        log.debug("Creating core connection(s) for zone(s)");
        final OpManagement opManagement = coreApi.getOpManagement();

        // Makes one createConnection call per zone returned by findAll. With no zones, no
        // connection is opened.
        zoneRepo.findAll().forEach(opManagement::createConnection);

        log.info("Internal initialization completed");
    }

    public InternalInitialization(@NonNull final CoreApi coreApi,
            @NonNull final ServiceRegistry serviceRegistry,
            @NonNull final SystemSettingsRepository systemSettingsRepo,
            @NonNull final ZoneRepository zoneRepo) {
        this.coreApi = coreApi;
        this.serviceRegistry = serviceRegistry;
        this.systemSettingsRepo = systemSettingsRepo;
        this.zoneRepo = zoneRepo;
    }
}
