/*
 * Represents a pending license-key confirmation. A property license-key change whose keys differ
 * activates it, while equal keys or a new license key deactivate it. While it is active,
 * "license_key_confirm" is the only view allowed. Its fixed service table lets the properties file
 * observer run and start, and blocks discovery, scanning, cleanup, sync and push services.
 */
package net.dravevan.system.state.states;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.dravevan.common.ui.view.View;
import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.system.state.AbstractConfirmationState;
import net.dravevan.system.state.StateManager;
import net.dravevan.unsorted.event.NewLicenseKeyEvent;
import net.dravevan.unsorted.event.PropertyLicenseKeyChangedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseKeyConfirmationState extends AbstractConfirmationState {

    private static final Logger log = LoggerFactory.getLogger(LicenseKeyConfirmationState.class);
    /**
     * The field initializer runs right after the superclass constructor returns, so getService is
     * called during construction.
     */
    private final Map<String, ServiceDescription> servicesDescriptions = getDefaultConfiguration();

    public LicenseKeyConfirmationState(StateManager manager) {
        super(manager);
    }

    private Map<String, ServiceDescription> getDefaultConfiguration() {
        Map<String, ServiceDescription> servicesDescriptions = new HashMap<>();

        // The properties file observer is the only entry that may both run and start here.
        servicesDescriptions.put("Properties file observer", ServiceDescription.builder().service(getService("Properties file observer")).canRun(true).canStart(true).build());
        servicesDescriptions.put("Discovery & Backup", ServiceDescription.builder().service(getService("Discovery & Backup")).canRun(false).build());
        servicesDescriptions.put("Network scan", ServiceDescription.builder().service(getService("Network scan")).canRun(false).build());
        servicesDescriptions.put("Auto delete backups", ServiceDescription.builder().service(getService("Auto delete backups")).canRun(false).build());
        servicesDescriptions.put("Auto delete history job(s)", ServiceDescription.builder().service(getService("Auto delete history job(s)")).canRun(false).build());
        servicesDescriptions.put("Auto delete push jobs", ServiceDescription.builder().service(getService("Auto delete push jobs")).canRun(false).build());
        servicesDescriptions.put("NMS sync", ServiceDescription.builder().service(getService("NMS sync")).canRun(false).build());
        servicesDescriptions.put("Config push", ServiceDescription.builder().service(getService("Config push")).canRun(false).build());

        return servicesDescriptions;
    }

    @Override
    public int getPrecedence() {
        // Precedence 3 sits between the license key error state (2) and the licensing offline
        // state (4).
        return 3;
    }

    @Override
    public String getViewName(boolean isLoggedIn, View currentView) {
        return "license_key_confirm";
    }

    @Override
    public Boolean isViewAccessAllowed(boolean isLoggedIn, View view) {
        // Putting the constant first makes the check return false, not throw, when the view name
        // is null.
        return "license_key_confirm".equals(view.getViewName());
    }

    @Override
    public Set<ServiceDescription> getDescriptions() {
        return Collections.unmodifiableSet(new HashSet<>(servicesDescriptions.values()));
    }

    @Override
    protected void handleEvent(AbstractDravevanEvent event) {
        if (event instanceof PropertyLicenseKeyChangedEvent) {
            PropertyLicenseKeyChangedEvent e = (PropertyLicenseKeyChangedEvent) event;

            // Differing keys activate the state and equal keys deactivate it. The return below
            // stops the event from reaching the new-key check.
            if (e.isKeysEquals()) {
                if (deactivate()) {
                    notifyChange();
                    log.trace("{} state deactivated. Caused by {}", LicenseKeyConfirmationState.class.getSimpleName(), e);
                }
            } else {
                if (activate()) {
                    notifyChange();
                    log.trace("{} state activated. Caused by {}", LicenseKeyConfirmationState.class.getSimpleName(), e);
                }
            }
            return;
        }

        // Any new license key clears the confirmation; the key's contents are not inspected.
        if (event instanceof NewLicenseKeyEvent) {
            if (deactivate()) {
                notifyChange();
                log.trace("{} state deactivated. Caused by {}", LicenseKeyConfirmationState.class.getSimpleName(), event);
            }
        }
    }
}
