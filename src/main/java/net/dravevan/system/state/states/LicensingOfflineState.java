/*
 * Represents the licensing service being unreachable or failing SSL. Reachability events activate
 * or deactivate the state. An offline-too-long event adds blocks on discovery, scanning, sync and
 * push, and leave() removes them again. Before offline becomes too long, if the active normal
 * state is an OkState, view name and view access are delegated to it; otherwise the licensing
 * error or offline view applies.
 */
package net.dravevan.system.state.states;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.dravevan.common.ui.view.View;
import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.system.state.AbstractErrorState;
import net.dravevan.system.state.StateManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.dravevan.licensing.spi.event.LicensingOfflineTooLongEvent;
import software.pritanor.dravevan.licensing.spi.event.LicensingReachabilityEvent;

public class LicensingOfflineState extends AbstractErrorState {

    private static final Logger log = LoggerFactory.getLogger(LicensingOfflineState.class);
    /**
     * Set by the too-long event and cleared only when an online event actually deactivates the
     * state.
     */
    private boolean licensingOfflineTooLong;
    /**
     * Set when a reachability event reports an SSL failure, and chooses the licensing error view
     * over the offline view.
     */
    private boolean sslFailed = false;
    /**
     * Starts with two entries. The too-long event adds four more, and leave() removes those four.
     */
    private final Map<String, ServiceDescription> servicesDescriptions = getDefaultConfiguration();

    public LicensingOfflineState(StateManager manager) {
        super(manager);
    }

    private Map<String, ServiceDescription> getDefaultConfiguration() {
        Map<String, ServiceDescription> servicesDescriptions = new HashMap<>();

        servicesDescriptions.put("Licensing offline", ServiceDescription.builder().service(getService("Licensing offline")).canRun(true).canStart(true).build());
        servicesDescriptions.put("License refresh", ServiceDescription.builder().service(getService("License refresh")).canRun(false).build());

        return servicesDescriptions;
    }

    @Override
    public int getPrecedence() {
        return 4;
    }

    @Override
    public String getViewName(boolean isLoggedIn, View currentView) {
        // With a short outage and an OkState as the normal state, the OkState's own view is
        // returned. Once offline too long, or under any other normal state, the error views below
        // apply.
        if (!licensingOfflineTooLong && getActiveNormalState() instanceof OkState) {
            return getActiveNormalState().getViewName(isLoggedIn, currentView);
        }

        // An SSL failure takes priority over a plain offline view.
        if (sslFailed) {
            return "error/licensing_error";
        }

        return "error/licensing_offline";
    }

    @Override
    public Boolean isViewAccessAllowed(boolean isLoggedIn, View view) {
        if (!licensingOfflineTooLong && getActiveNormalState() instanceof OkState) {
            return getActiveNormalState().isViewAccessAllowed(isLoggedIn, view);
        }
        // Both error views are allowed, whichever one getViewName would pick.
        return view.getViewName().equals("error/licensing_offline") || view.getViewName().equals("error/licensing_error");
    }

    @Override
    public Set<ServiceDescription> getDescriptions() {
        return Collections.unmodifiableSet(new HashSet<>(servicesDescriptions.values()));
    }

    @Override
    protected void leave() {
        // drop the restrictions added when licensing was offline too long
        servicesDescriptions.remove("Discovery & Backup");
        servicesDescriptions.remove("Network scan");
        servicesDescriptions.remove("NMS sync");
        servicesDescriptions.remove("Config push");
    }

    @Override
    protected void handleEvent(AbstractDravevanEvent event) {

        if (event instanceof LicensingReachabilityEvent) {
            LicensingReachabilityEvent e = (LicensingReachabilityEvent) event;

            // SSL failure is checked before the online flag, so an event reporting both activates
            // the state.
            if(e.isSslFailed()) {
                sslFailed = true;
                if (activate()) {
                    // The licensing offline entry is switched to canRun false only when activate()
                    // returns true. If the state was already active, the earlier entry stays.
                    servicesDescriptions.put("Licensing offline", ServiceDescription.builder().service(getService("Licensing offline")).canRun(false).build());
                    notifyChange();
                    log.trace("'{}' state activated. Invoked by '{}'", LicensingOfflineState.class.getSimpleName(), event);
                }
            } else if (e.isOnline()) {
                if (deactivate()) {
                    // The flag is reset only inside the deactivate branch, so an online event
                    // while the state is inactive leaves it untouched.
                    licensingOfflineTooLong = false;
                    notifyChange();
                    log.trace("'{}' state deactivated. Invoked by '{}'", LicensingOfflineState.class.getSimpleName(), event);
                }
            } else {

                if (activate()) {
                    notifyChange();
                    log.trace("'{}' state activated. Invoked by '{}'", LicensingOfflineState.class, event);
                }
            }
            return;
        }

        if (event instanceof LicensingOfflineTooLongEvent) {
            // The flag is set before the active check, so it is kept even when the event is logged
            // and ignored.
            licensingOfflineTooLong = true;

            if (!isActive()) {
                log.error("'{}' event should occur while this '{}' is active!", "Licensing offline", event);
                return;
            }

            // put overwrites by name, so a repeated too-long event replaces these four entries
            // rather than adding duplicates.
            servicesDescriptions.put("Discovery & Backup", ServiceDescription.builder().service(getService("Discovery & Backup")).canRun(false).build());
            servicesDescriptions.put("Network scan", ServiceDescription.builder().service(getService("Network scan")).canRun(false).build());
            servicesDescriptions.put("NMS sync", ServiceDescription.builder().service(getService("NMS sync")).canRun(false).build());
            servicesDescriptions.put("Config push", ServiceDescription.builder().service(getService("Config push")).canRun(false).build());

            notifyChange();
        }
    }
}
