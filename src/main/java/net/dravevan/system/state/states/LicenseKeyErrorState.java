/*
 * Tracks license key failures. Each license key state change event records the latest state,
 * activates the state on any listed failure and deactivates it on OK. A new license key event also
 * deactivates it. The recorded state chooses the view, so getViewName relies on a state change
 * event having arrived first. While the state is active, the properties file observer and license
 * refresh may run and start, but discovery, scanning, sync and push may not.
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
import net.dravevan.unsorted.event.NewLicenseKeyEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.dravevan.licensing.spi.event.LicenseKeyStateChangeEvent;
import software.pritanor.dravevan.licensing.spi.state.LicenseKeyState;

public class LicenseKeyErrorState extends AbstractErrorState {

    private static final Logger log = LoggerFactory.getLogger(LicenseKeyErrorState.class);
    private final Map<String, ServiceDescription> servicesDescriptions = getDefaultConfiguration();
    /**
     * Holds the last state from a LicenseKeyStateChangeEvent. It is null until the first such
     * event and is written for OK too.
     */
    private LicenseKeyState licenseKeyState;

    public LicenseKeyErrorState(StateManager manager) {
        super(manager);
    }

    private Map<String, ServiceDescription> getDefaultConfiguration() {
        Map<String, ServiceDescription> servicesDescriptions = new HashMap<>();

        servicesDescriptions.put("Properties file observer", ServiceDescription.builder().service(getService("Properties file observer")).canRun(true).canStart(true).build());
        // License refresh may run and start here, unlike in the database error and licensing
        // offline states, which both set it to canRun false.
        servicesDescriptions.put("License refresh", ServiceDescription.builder().service(getService("License refresh")).canRun(true).canStart(true).build());
        servicesDescriptions.put("Discovery & Backup", ServiceDescription.builder().service(getService("Discovery & Backup")).canRun(false).build());
        servicesDescriptions.put("Network scan", ServiceDescription.builder().service(getService("Network scan")).canRun(false).build());
        servicesDescriptions.put("NMS sync", ServiceDescription.builder().service(getService("NMS sync")).canRun(false).build());
        servicesDescriptions.put("Config push", ServiceDescription.builder().service(getService("Config push")).canRun(false).build());

        return servicesDescriptions;
    }

    @Override
    public int getPrecedence() {
        // Precedence 2 places this state below license confirmation (3) and above boot (1).
        return 2;
    }

    @Override
    public String getViewName(boolean isLoggedIn, View currentView) {
        // Every listed failure maps to "error/license". OK or any unlisted value throws
        // IllegalStateException, so this should only be asked for a view after a failure has been
        // recorded.
        switch(licenseKeyState) {
            case NOT_FOUND:
            case AMOUNT_EXCEEDED:
            case LICENSE_CERTIFICATE_GENERIC:
            case LICENSE_CERTIFICATE_LOADING_ERROR:
            case LICENSE_CERTIFICATE_SIGNATURE_VERIFICATION_FAILED:
            case LICENSE_REVOKED:
            case LICENSE_VALIDITY_FAILED:
            case LICENSE_SERVER_TIME_BEFORE_APP_BUILD_TIME:
            case LICENSE_SERVER_TIME_BEFORE_L1_NOT_BEFORE_TIME:
                return "error/license";
            default:
                throw new IllegalStateException("LicenseErrorState should not be active if LicenseKeyState == OK !!!");
        }
    }

    @Override
    public Boolean isViewAccessAllowed(boolean isLoggedIn, View view) {
        return view.getViewName().equals("error/license");
    }

    @Override
    public Set<ServiceDescription> getDescriptions() {
        return Collections.unmodifiableSet(new HashSet<>(servicesDescriptions.values()));
    }

    @Override
    protected void handleEvent(AbstractDravevanEvent event) {

        if (event instanceof LicenseKeyStateChangeEvent) {
            LicenseKeyStateChangeEvent e = (LicenseKeyStateChangeEvent) event;
            // The state is stored before the switch, so it stays current even when activate()
            // returns false because the state is already active.
            licenseKeyState = e.getLicenseKeyState();

            // Failures activate the state and OK deactivates it. A value not listed here throws
            // IllegalStateException with its name instead of being ignored.
            switch (e.getLicenseKeyState()) {
                case NOT_FOUND:
                case AMOUNT_EXCEEDED:
                case LICENSE_CERTIFICATE_GENERIC:
                case LICENSE_CERTIFICATE_LOADING_ERROR:
                case LICENSE_CERTIFICATE_SIGNATURE_VERIFICATION_FAILED:
                case LICENSE_REVOKED:
                case LICENSE_VALIDITY_FAILED:
                case LICENSE_SERVER_TIME_BEFORE_APP_BUILD_TIME:
                case LICENSE_SERVER_TIME_BEFORE_L1_NOT_BEFORE_TIME:
                    if (activate()) {
                        notifyChange();
                        log.trace("{} state activate. Invoked by {}", LicenseKeyStateChangeEvent.class.getSimpleName(), e);
                    }
                    break;

                case OK:
                    if (deactivate()) {
                        notifyChange();
                        log.trace("{} state deactivated. Invoked by {}", LicenseKeyStateChangeEvent.class.getSimpleName(), e);
                    }
                    break;

                default:
                    throw new IllegalStateException("Unsupported license key state = " + e.getLicenseKeyState().toString());
            }
            // Returning here keeps a state change event from also reaching the new-key check.
            return;
        }

        if (event instanceof NewLicenseKeyEvent) {
            // A new license key clears the error. A later failure event brings it back through the
            // switch above.
            if (deactivate()) {
                notifyChange();
                log.trace("{} state deactivated. Caused by {}", LicenseKeyErrorState.class.getSimpleName(), event);
            }
        }
    }
}
