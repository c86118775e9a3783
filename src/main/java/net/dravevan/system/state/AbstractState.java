/*
 * Base for the states a StateManager tracks. Each instance registers itself with its manager on
 * construction, so it receives every event the manager drains. Subclasses supply a precedence,
 * view routing, access checks and service descriptions, which the manager merges when it applies
 * changes. The protected helpers read the manager's active states and output and flag pending
 * changes.
 */
package net.dravevan.system.state;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import net.dravevan.common.ui.view.View;
import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.system.service.Service;

public abstract class AbstractState {
    
    StateManager manager;

    AbstractState(StateManager manager) {
        this.manager = manager;
        this.manager.addState(this);
    }

    /**
     * Higher values win: the manager routes views through the active state with the largest
     * precedence, and its service descriptions override those of lower states.
     */
    public abstract int getPrecedence();

    public abstract String getViewName(boolean isLoggedIn, View currentView);

    /**
     * Must not return null, because the manager unboxes the result into a boolean.
     */
    public abstract Boolean isViewAccessAllowed(boolean isLoggedIn, View nextView);

    public abstract Set<ServiceDescription> getDescriptions();

    protected Service getService(String serviceName) {
        return manager.getServiceRegistry().getService(serviceName);
    }

    public boolean isActive() {
        return manager.isStateActive(this);
    }

    abstract boolean activate();

    abstract boolean deactivate();

    protected AbstractNormalState getActiveNormalState() {
        return manager.getActiveNormalState();
    }

    protected Set<AbstractErrorState> getActiveErrorStates() {
        return manager.getActiveErrorStates();
    }

    protected Set<AbstractConfirmationState> getActiveConfirmStates() {
        return manager.getActiveConfirmStates();
    }

    /**
     * Hooks the manager calls when this state becomes, or stops being, the highest-precedence
     * state; both do nothing by default.
     */
    protected void enter() {
    }

    protected void leave() {
    }

    protected StateManager.Output getCurrentOutput() {
        return manager.getOutput();
    }

    protected void notifyChange() {
        manager.notifyChange();
    }

    protected abstract void handleEvent(AbstractDravevanEvent event);

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + "precedence=" + getPrecedence() + '}';
    }

    /**
     * Equality and hash code use only the service, so descriptions of one service from different
     * states collide and the manager keeps the one from the higher-precedence state.
     */
    @Getter
    @EqualsAndHashCode(of = "service")
    @Builder
    public static class ServiceDescription {

        @Setter
        boolean canRun;
        @Setter
        boolean canStart;
        int runOrder;
        Service service;

        /**
         * Maps operation name to task; adding the same name again replaces the task, and the
         * manager removes each entry after handling it once.
         */
        private final Map<String, Runnable> serviceTaskExecutors = new HashMap<>();

        public void addServiceServiceTaskExecutor(final String operationName, final Runnable executor) {
            this.serviceTaskExecutors.put(operationName, executor);
        }

        @Override
        public String toString() {
            return "ServiceDescription{" +
                    "canRun=" + canRun +
                    ", serviceName='" + service.getName() + '\'' +
                    ", operations=" + Arrays.toString(serviceTaskExecutors.keySet().toArray()) +
                    ", hashcode=" + hashCode() +
                    '}';
        }

    }

}
