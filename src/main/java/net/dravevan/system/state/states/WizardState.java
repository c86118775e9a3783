package net.dravevan.system.state.states;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.dravevan._new.ui.AbstractWizardView;
import net.dravevan.common.ui.view.View;
import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.system.bootstrap.boot.event.BootFinishEvent;
import net.dravevan.system.bootstrap.wizard.Wizard;
import net.dravevan.system.bootstrap.wizard.event.WizardFinishedEvent;
import net.dravevan.system.state.AbstractNormalState;
import net.dravevan.system.state.StateManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Application is running the wizard, or has not yet ran it (or ran it and failed).
 * <p>
 * Only setup wizard's views can be used.
 */
public class WizardState extends AbstractNormalState {
    private static final Logger log = LoggerFactory.getLogger(WizardState.class);

    private final Wizard wizard;

    public WizardState(StateManager stateManager, Wizard wizard) {
        super(stateManager);

        this.wizard = wizard;
    }

    @Override
    public int getPrecedence() {
        // This is the same precedence as OkState.
        return 1;
    }

    @Override
    public String getViewName(boolean isLoggedIn, View currentView) {
        String viewName = null;

        // A running or failed wizard always shows the finalizing view, ahead of per-step
        // validation. So after a failure the user stays there instead of going back to an earlier
        // step.
        if (wizard.isRunning() || wizard.isFailed()) {
            // wizard is actively running, or it failed
            viewName = "wizard/finalizing";
        }

        if (viewName == null) {
            // get first invalid wizard view
            viewName = wizard.getDataStorage().getFirstInvalidViewName();
        }

        if (viewName == null) {
            viewName = "wizard/eula"; // fallback to the first wizard step
        }

        // currentView may be null, and it is then logged as an empty name.
        log.trace("[getViewName] user logged in = {}, current view = {}, returned view = {}. {}",
                isLoggedIn, currentView == null ? "" : currentView.getViewName(), viewName, wizard);

        return viewName;
    }

    @Override
    public Boolean isViewAccessAllowed(boolean isLoggedIn, View view) {
        // Login status is ignored here, so only wizard views are reachable.
        return view instanceof AbstractWizardView; // only Wizard sub-views can be used
    }

    @Override
    public Set<ServiceDescription> getDescriptions() {
        // A new empty set is returned on each call, so nothing is described as able to run during
        // the wizard.
        return Collections.unmodifiableSet(new HashSet<>()); // no services allowed/required
    }

    @Override
    protected void handleEvent(AbstractDravevanEvent event) {
        if (event instanceof WizardFinishedEvent) {
            // wizard finished - we can deactivate
            if (deactivate()) {
                notifyChange();
                log.trace("{} state deactivated. Caused by {}", WizardState.class.getSimpleName(), event);
            }
            return;
        }

        // A BootFinishEvent that does not require the wizard is ignored here, and OkState
        // activates itself on that event instead.
        if (event instanceof BootFinishEvent && ((BootFinishEvent) event).isWizardRequired()) {
            if (activate()) {
                notifyChange();
                log.trace("{} state activated. Caused by {}", WizardState.class.getSimpleName(), event);
            }
        }
    }

}
