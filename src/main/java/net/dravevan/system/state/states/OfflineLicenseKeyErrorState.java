/*
 * Puts the application into a license-error mode when license-key events report a failure. It
 * hides every view except "error/license" and stops all listed services except the properties file
 * observer. handleEvent records the reported LicenseKeyState, and getViewName later reads it.
 * Failure states activate this state and OK deactivates it, as does an uploaded new key. Its
 * precedence of 2 is above the 1 returned by OkState and WizardState.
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

/**
 * State of Dravevan when license key is not valid (or some other licensing-related problem was detected).
 * <p>
 * Only the properties file observer can be started/run, all other services are stopped and the end-user is sent
 * to the license error view.
 */
public class OfflineLicenseKeyErrorState extends AbstractErrorState {
    private static final Logger log = LoggerFactory.getLogger(OfflineLicenseKeyErrorState.class);

    /**
     * Built once in the constructor and never changed afterwards, so getDescriptions always
     * reports the same five services.
     */
    private final Map<String, ServiceDescription> servicesDescriptions;

    /**
     * Stays null until the first LicenseKeyStateChangeEvent arrives. A NewLicenseKeyEvent
     * deactivates the state without resetting this field.
     */
    private LicenseKeyState licenseKeyState;

    public OfflineLicenseKeyErrorState(StateManager stateManager) {
        super(stateManager);

        this.servicesDescriptions = getDefaultConfiguration(); // descriptions for all services in this state
    }

    /**
     * Get descriptions for all relevant services in their default state for this state.
     *
     * @return map of all {@link ServiceDescription} for all relevant services
     */
    private Map<String, ServiceDescription> getDefaultConfiguration() {
        // Only the observer is marked startable. The other four services are listed with
        // canRun(false) so they are stopped while this state is in force.
        final Map<String, ServiceDescription> servicesDescriptions = new HashMap<>();

        servicesDescriptions.put("Properties file observer", ServiceDescription.builder()
                .service(getService("Properties file observer"))
                .canRun(true)
                .canStart(true)
                .build());

        servicesDescriptions.put("Discovery & Backup", ServiceDescription.builder()
                .service(getService("Discovery & Backup"))
                .canRun(false)
                .build());

        servicesDescriptions.put("Network scan", ServiceDescription.builder()
                .service(getService("Network scan"))
                .canRun(false)
                .build());

        servicesDescriptions.put("NMS sync", ServiceDescription.builder()
                .service(getService("NMS sync"))
                .canRun(false)
                .build());

        servicesDescriptions.put("Config push", ServiceDescription.builder()
                .service(getService("Config push"))
                .canRun(false)
                .build());

        return servicesDescriptions;
    }

    @Override
    public int getPrecedence() {
        return 2;
    }

    @Override
    public String getViewName(boolean isLoggedIn, View currentView) {
        // Switching on a null enum throws NullPointerException, so this needs a
        // LicenseKeyStateChangeEvent to have been handled first.
        switch (licenseKeyState) {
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
            // OK lands here, as would any constant not listed, so the view is only defined while a
            // failure state is recorded.
            default:
                throw new IllegalStateException("LicenseErrorState should not be active if LicenseKeyState == OK !!!");
        }
    }

    @Override
    public Boolean isViewAccessAllowed(boolean isLoggedIn, View view) {
        // Compares only the view's name, so any view named "error/license" is accepted whether or
        // not the user is logged in.
        return view.getViewName().equals("error/license");
    }

    @Override
    public Set<ServiceDescription> getDescriptions() {
        // Copies the values into a new set on each call, so callers cannot alter the stored map
        // through the result.
        return Collections.unmodifiableSet(new HashSet<>(servicesDescriptions.values()));
    }

    @Override
    protected void handleEvent(AbstractDravevanEvent event) {
        // The casts through Object let this check compile whatever the relationship between the
        // two event types.
        if ((Object) event instanceof LicenseKeyStateChangeEvent) {
            LicenseKeyStateChangeEvent e = (LicenseKeyStateChangeEvent) (Object) event;
            // Stored before the switch, so an OK event is recorded as well as the failure states.
            licenseKeyState = e.getLicenseKeyState();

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
                    // If activate() returns false, as it may for a repeated failure event, no
                    // change notification is sent.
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
                // Any state other than the nine failures and OK reaches this branch and throws.
                default:
                    throw new IllegalStateException("Unsupported license key state = " + e.getLicenseKeyState().toString());
            }
        } else if (event instanceof NewLicenseKeyEvent) {
            // user has uploaded a new key, this state can now be deactivated
            if (deactivate()) {
                // Deactivates on an upload alone; the key's validity is left to a later
                // LicenseKeyStateChangeEvent.
                notifyChange();
                log.trace("{} state deactivated. Caused by {}", OfflineLicenseKeyErrorState.class.getSimpleName(), event);
            }
        }
    }

}
