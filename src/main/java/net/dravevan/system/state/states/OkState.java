package net.dravevan.system.state.states;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.dravevan._new.ui.AbstractApplicationView;
import net.dravevan.common.ui.view.View;
import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.repository.system.settings.SystemSettingsRepository;
import net.dravevan.data.schema.system.SystemSettings;
import net.dravevan.system.Dravevan;
import net.dravevan.system.bootstrap.boot.event.BootFinishEvent;
import net.dravevan.system.bootstrap.wizard.event.WizardFinishedEvent;
import net.dravevan.system.service.impl.DiscoveryBackupService;
import net.dravevan.system.state.AbstractNormalState;
import net.dravevan.system.state.StateManager;
import net.dravevan.ui.view.PasswordRecoveryView;
import net.dravevan.unsorted.event.NewLicenseKeyEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * State when Dravevan is functioning within normal parameters.
 * <p>
 * If this state is active, it means:
 * 1. Full application boot was performed
 * 2. Wizard was finished, or was not required at boot.
 * <p>
 * We have no specific view requirements, all the user-facing views should be available.
 */
public class OkState extends AbstractNormalState {
    private static final Logger log = LoggerFactory.getLogger(OkState.class);

    // dependencies
    private final SystemSettingsRepository systemSettingsRepo;
    private final Dravevan dravevan;

    /**
     * Assigned only in the constructor. requestDiscoveryOrBackup attaches work to entries of this
     * map.
     */
    private Map<String, ServiceDescription> servicesDescriptions;

    public OkState(StateManager stateManager, SystemSettingsRepository systemSettingsRepo, Dravevan dravevan) {
        super(stateManager);

        this.systemSettingsRepo = systemSettingsRepo;
        this.dravevan = dravevan;

        this.servicesDescriptions = getDefaultConfiguration(); // descriptions for all services in this state
    }

    /**
     * Get descriptions for all relevant services in their default state for this state.
     *
     * @return map of all {@link ServiceDescription} for all relevant services
     */
    private Map<String, ServiceDescription> getDefaultConfiguration() {
        final Map<String, ServiceDescription> serviceDescriptions = new HashMap<>();

        // The runOrder values here are: cleanup services 1; discovery, scan and push 2; NetXMS
        // monitor 3; dispatcher 4; notification channels 5. Changing one value moves that service
        // relative to the others. Entries without runOrder keep whatever value the builder
        // assigns.
        serviceDescriptions.put("Discovery & Backup", ServiceDescription.builder()
                .service(getService("Discovery & Backup"))
                .canRun(true)
                .canStart(true)
                .runOrder(2)
                .build());
        serviceDescriptions.put("Network scan", ServiceDescription.builder()
                .service(getService("Network scan"))
                .canRun(true)
                .canStart(true)
                .runOrder(2)
                .build());
        serviceDescriptions.put("Config push", ServiceDescription.builder()
                .service(getService("Config push"))
                .canRun(true)
                .canStart(true)
                .runOrder(2)
                .build());
        serviceDescriptions.put("Auto delete backups", ServiceDescription.builder()
                .service(getService("Auto delete backups"))
                .canRun(true)
                .canStart(true)
                .runOrder(1)
                .build());
        serviceDescriptions.put("Auto delete history job(s)", ServiceDescription.builder()
                .service(getService("Auto delete history job(s)"))
                .canRun(true)
                .canStart(true)
                .runOrder(1)
                .build());
        serviceDescriptions.put("Auto delete push jobs", ServiceDescription.builder()
                .service(getService("Auto delete push jobs"))
                .canRun(true)
                .canStart(true)
                .runOrder(1)
                .build());
        serviceDescriptions.put("NMS sync", ServiceDescription.builder()
                .service(getService("NMS sync"))
                .canRun(true)
                .canStart(true)
                .build());
        serviceDescriptions.put("NetXMS connection(s) monitor", ServiceDescription.builder()
                .service(getService("NetXMS connection(s) monitor"))
                .canRun(true)
                .canStart(true)
                .runOrder(3)
                .build());
        serviceDescriptions.put("Notifications dispatcher", ServiceDescription.builder()
                .service(getService("Notifications dispatcher"))
                .canRun(true)
                .canStart(true)
                .runOrder(4)
                .build());
        serviceDescriptions.put("Slack notifications", ServiceDescription.builder()
                .service(getService("Slack notifications"))
                .canRun(true)
                .canStart(true)
                .runOrder(5)
                .build());
        serviceDescriptions.put("Pushover notifications", ServiceDescription.builder()
                .service(getService("Pushover notifications"))
                .canRun(true)
                .canStart(true)
                .runOrder(5)
                .build());
        serviceDescriptions.put("Email notifications", ServiceDescription.builder()
                .service(getService("Email notifications"))
                .canRun(true)
                .canStart(true)
                .runOrder(5)
                .build());
        serviceDescriptions.put("Properties file observer", ServiceDescription.builder()
                .service(getService("Properties file observer"))
                .canRun(true)
                .canStart(true)
                .build());
        serviceDescriptions.put("License refresh", ServiceDescription.builder()
                .service(getService("License refresh"))
                .canStart(true)
                .canRun(true)
                .build());
        // "Licensing offline" is the only service listed here that may not run in the normal
        // state.
        serviceDescriptions.put("Licensing offline", ServiceDescription.builder()
                .service(getService("Licensing offline"))
                .canRun(false)
                .build());
        serviceDescriptions.put("Product version check", ServiceDescription.builder()
                .service(getService("Product version check"))
                .canRun(true)
                .canStart(true)
                .build());

        return serviceDescriptions;
    }

    @Override
    public int getPrecedence() {
        // This is the same precedence as WizardState and lower than the 2 of
        // OfflineLicenseKeyErrorState.
        return 1;
    }

    @Override
    public String getViewName(boolean isLoggedIn, View currentView) {
        // A logged-in user stays on the current application view. A logged-out user on password
        // recovery stays there. Any other logged-out user gets the empty view name. A logged-in
        // user on any other kind of view goes to the dashboard.
        if (isLoggedIn && currentView instanceof AbstractApplicationView) {
            // logged in, did not log out
            return currentView.getViewName();
        } else if (!isLoggedIn && currentView instanceof PasswordRecoveryView) {
            return currentView.getViewName();
        } else if (!isLoggedIn) {
            return "";
        } else {
            return "menu/dashboard";
        }
    }

    @Override
    public Boolean isViewAccessAllowed(boolean isLoggedIn, View view) {
        if (isLoggedIn && view instanceof AbstractApplicationView) {
            // we have all the access, all views accepted
            return true;
        } else if (view.getViewName().equals("") || view.getViewName().equals("password_recovery")) {
            return true; // allow nil view only, and PasswordRecoveryView
        }

        return false;
    }

    @Override
    public Set<ServiceDescription> getDescriptions() {
        return Collections.unmodifiableSet(new HashSet<>(servicesDescriptions.values()));
    }

    @Override
    protected void handleEvent(AbstractDravevanEvent event) {
        // wizard was completed, this state can become active
        if (event instanceof WizardFinishedEvent) {
            // Activation side effects run only if activate() reports a change. notifyChange is
            // called either way.
            selfActivate(event);
            notifyChange();
            return;
        }

        // if wizard is required, this state may not come on top (must have WizardState active)
        // if wizard is not required, we can automatically come on top
        if (event instanceof BootFinishEvent) {
            final BootFinishEvent e = (BootFinishEvent) event;
            // When the wizard is required, WizardState takes over on this event, and this state
            // waits for WizardFinishedEvent.
            if (!e.isWizardRequired()) {
                selfActivate(event);
                notifyChange();
            }
            return;
        }

        // The key is synced only while this state is active. notifyChange runs even if the sync
        // failed, because requestLicenseSync logs failures instead of throwing them.
        if (event instanceof NewLicenseKeyEvent && isActive()) {
            // new license key was uploaded, sync it with the license server
            requestLicenseSync();
            notifyChange();
        }
    }

    private void selfActivate(AbstractDravevanEvent event) {
        // Sync and discovery/backup are requested only on the transition to active, so a repeated
        // activating event does not queue them again.
        if (activate()) {
            requestLicenseSync();
            requestDiscoveryOrBackup();
            log.trace("{} state activated. Caused by {}", OkState.class.getSimpleName(), event);

            // Dravevan is fully ready, communicate that through the log
            log.info("Dravevan is ready; enjoy the application :)");
        }
    }

    private void requestLicenseSync() {
        // Any exception is caught and logged, so a failed sync does not stop selfActivate from
        // registering the discovery/backup task.
        try {
            dravevan.syncWithLicenseServer();
        } catch (Exception ex) {
            log.error("Failed to sync", ex);
        }
    }

    private void requestDiscoveryOrBackup() {
        final ServiceDescription description = servicesDescriptions.get("Discovery & Backup");

        // The task is attached to the service description under the key "disc-backup" rather than
        // run here.
        description.addServiceServiceTaskExecutor("disc-backup", this::runBackupOrDiscoveryOnStart);
    }

    /**
     * Find description within the current output by its service name.
     *
     * @param name name of the service
     * @return {@link ServiceDescription} object linked to the found service with the given name, or {@code null}
     * if it was not found
     */
    private ServiceDescription findWithinOutput(String name) {
        for (ServiceDescription sd : getCurrentOutput().getServicesDescriptions()) {
            if (sd.getService().getName().equals(name)) {
                return sd;
            }
        }
        return null;
    }

    /**
     * Run at start, performs auto-discovery or backup of all devices, only if the user set those settings so.
     */
    private void runBackupOrDiscoveryOnStart() {
        // This cast requires the service registered under "Discovery & Backup" to be a
        // DiscoveryBackupService.
        final DiscoveryBackupService service = ((DiscoveryBackupService) getService("Discovery & Backup"));

        // The settings row with the earliest create time is the one consulted.
        SystemSettings systemSettings = systemSettingsRepo.findFirstByOrderByCreateTimeAsc()
                .orElse(null);

        // Both flags are checked independently, so both tasks can be requested. Discovery is
        // requested before backup, and both calls are asynchronous.
        if (systemSettings.isDiscoverUnDiscoveredOnStart()) {
            log.debug("Requesting discovery for all un-discovered devices");
            service.discoverUnDiscoveredAsync();
        }

        if (systemSettings.isBackupAllOnStart()) {
            log.debug("Requesting backup for all devices");
            service.backupAllDiscoveredAsync();
        }
    }

}
