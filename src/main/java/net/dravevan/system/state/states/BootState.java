/*
 * Runs the boot screen as a normal state. Entering the state starts the boot sequence, a
 * server-ready event activates it, and a boot-finish event deactivates it. While the boot sits in
 * ERROR, several license events reset the current boot step so it can run again, then announce the
 * change. The view is fixed to "boot" and no service rules are published.
 */
package net.dravevan.system.state.states;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.dravevan.common.ui.view.View;
import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.system.bootstrap.boot.Boot;
import net.dravevan.system.bootstrap.boot.event.BootFinishEvent;
import net.dravevan.system.bootstrap.boot.step.LicenseKeyValidationBootStep;
import net.dravevan.system.event.ServerReadyEvent;
import net.dravevan.system.state.AbstractNormalState;
import net.dravevan.system.state.StateManager;
import net.dravevan.unsorted.event.NewLicenseKeyEvent;
import net.dravevan.unsorted.event.PropertyLicenseKeyChangedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.dravevan.licensing.spi.event.LicenseKeyStateChangeEvent;
import software.pritanor.dravevan.licensing.spi.event.LicensingReachabilityEvent;
import software.pritanor.dravevan.licensing.spi.state.LicenseKeyState;

public class BootState extends AbstractNormalState {

    private static final Logger log = LoggerFactory.getLogger(BootState.class);
    /**
     * Boot sequence that enter() starts and that each event checks for its state and current step.
     */
    private final Boot boot;

    public BootState(StateManager manager, Boot boot) {
        super(manager);
        this.boot = boot;
    }

    @Override
    public int getPrecedence() {
        // Precedence 1 is the lowest among the states in this package, which use 2 to 5.
        return 1;
    }

    @Override
    public String getViewName(boolean isLoggedIn, View currentView) {
        return "boot";
    }

    @Override
    public Boolean isViewAccessAllowed(boolean isLoggedIn, View view) {
        return view.getViewName().equals("boot");
    }

    @Override
    public Set<ServiceDescription> getDescriptions() {
        // Empty and unmodifiable, so this state adds no service rules.
        return Collections.unmodifiableSet(new HashSet<>());
    }

    @Override
    public void enter() {
        boot.boot();
    }

    @Override
    protected void handleEvent(AbstractDravevanEvent event) {
        if (event instanceof ServerReadyEvent) {
            // The change is announced only when activate() returns true, and the return keeps this
            // event away from the checks below.
            if (activate()) {
                notifyChange();
                log.trace("{} state activated. Caused by {}", BootState.class.getSimpleName(), event.getClass().getSimpleName());
            }
            return;
        }

        if (event instanceof BootFinishEvent && deactivate()) {
            notifyChange();
            log.trace("{} service deactivated. Caused by {}.", BootState.class.getSimpleName(), event);
        }


        if (event instanceof LicensingReachabilityEvent) {
            LicensingReachabilityEvent e = (LicensingReachabilityEvent) event;
            // The license-key validation step is retried only if all of these hold: licensing is
            // back online, this state is active, the boot is in ERROR, and that validation step is
            // the one that failed.
            if (isActive() && e.isOnline() && boot.getState() == net.dravevan.system.bootstrap.boot.BootState.ERROR
                    && boot.getCurrent() instanceof LicenseKeyValidationBootStep) {
                boot.getCurrent().reset();
                notifyChange();
            }
        }

        if (event instanceof PropertyLicenseKeyChangedEvent) {
            PropertyLicenseKeyChangedEvent e = (PropertyLicenseKeyChangedEvent) event;
            // Equal keys reset whichever step failed; unlike the reachability case, the step's
            // type is not checked.
            if (isActive() && e.isKeysEquals() && boot.getState() == net.dravevan.system.bootstrap.boot.BootState.ERROR) {
                boot.getCurrent().reset();
                notifyChange();
            }
        }

        if (event instanceof LicenseKeyStateChangeEvent) {
            LicenseKeyStateChangeEvent e = (LicenseKeyStateChangeEvent) event;
            // A key state of OK also resets the failed step, whatever step it is.
            if (isActive() && e.getLicenseKeyState() == LicenseKeyState.OK && boot.getState() == net.dravevan.system.bootstrap.boot.BootState.ERROR) {
                boot.getCurrent().reset();
                notifyChange();
            }
        }

        // A newly entered license key retries the failed step under the same active-and-ERROR
        // condition.
        if (event instanceof NewLicenseKeyEvent && isActive() && boot.getState() == net.dravevan.system.bootstrap.boot.BootState.ERROR) {
            boot.getCurrent().reset();
            notifyChange();
        }

    }

    public Boot getBoot() {
        return boot;
    }
}
