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
import net.dravevan.system.service.Service;
import net.dravevan.unsorted.event.DravevanEvent;

/**
 * Each instance registers itself with its manager, so constructing a state has that side effect.
 */
public abstract class State {

    StateManager manager;

    /**
     * Package-private, so only subclasses in this package can call it. The manager must not be
     * null, because addState is called on it right away.
     */
    State(StateManager manager) {
        this.manager = manager;
        this.manager.addState(this);
    }

    /**
     * Get state's precedence.
     *
     * @return {@link State}'s precedence
     */
    public abstract int getPrecedence();

    /**
     * Get {@link View}'s name for the given state.
     *
     * @param captive true if captive portal view
     * @param view    {@link View} to be changed when this state is set.
     *
     * @return name of the view to use.
     */
    public abstract String getViewName(boolean captive, View view);

    /**
     * Check if this view is accessible in this state or not. NULL if the state should not change the access.
     *
     * @param captive captive lock status
     * @param view    view that is subject to view access
     *
     * @return true if view access is allowed, false if access is not allowed or NULL if access should not be changed
     */
    public abstract Boolean isViewAccessAllowed(boolean captive, View view);

    /**
     * Try to activate this state in the manager.
     *
     * @return true if state changed, false if not
     */
    abstract boolean activate();

    /**
     * Try to deactivate this state in the manager.
     *
     * @return true if state changed, false if not
     */
    abstract boolean deactivate();

    /**
     * Get service descriptions of this {@link State}.
     *
     * @return group of {@link ServiceDescription}.
     */
    public abstract Set<ServiceDescription> getDescriptions();

    /**
     * Get current normal state from the manager.
     *
     * @return current {@link NormalState}
     */
    protected NormalState getActiveNormalState() {
        return manager.getActiveNormalState();
    }

    /**
     * Get all active error states from the manager.
     *
     * @return active {@link ErrorState}s.
     */
    protected Set<ErrorState> getActiveErrorStates() {
        return manager.getActiveErrorStates();
    }

    /**
     * Get all active confirmation states from the manager.
     *
     * @return active {@link ConfirmationState}s.
     */
    protected Set<ConfirmationState> getActiveConfirmStates() {
        return manager.getActiveConfirmStates();
    }

    /**
     * Enter this state. Does nothing by default.
     */
    protected void enter() {

    }

    /**
     * Leave this state. Does nothing by default.
     */
    protected void leave() {

    }

    /**
     * Get the manager's current output.
     */
    protected StateManager.Output getCurrentOutput() {
        return manager.getOutput();
    }

    /**
     * Notify the manager of a state change.
     */
    protected void notifyChange() {
        manager.notifyChange();
    }

    /**
     * Handle DravevanEvents.
     *
     * @param event DravevanEvent
     */
    protected abstract void handleEvent(DravevanEvent event);

    /**
     * Precedence comes from the subclass, so the output reflects getPrecedence as implemented
     * there.
     */
    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "precedence=" + getPrecedence() +
                '}';
    }

    /**
     * Equality and hash use only the service field. A set therefore keeps at most one description
     * per service, whatever its flags, order or executors.
     */
    @Getter
    @Builder
    @EqualsAndHashCode(of = {"service"})
    public static class ServiceDescription {

        @Setter
        boolean canRun;
        @Setter
        boolean canStart;
        int runOrder;
        Service service;
        // Initialized final fields are skipped by Lombok's builder, so each built instance starts
        // with its own empty map.
        private final Map<String, Runnable> serviceTaskExecutors = new HashMap<>();

        // A second executor under the same operation name replaces the first.
        public void addServiceServiceTaskExecutor(String operationName, Runnable executor) {
            serviceTaskExecutors.put(operationName, executor);
        }

        // service must be set before this is called, because its name is read directly. The
        // printed hash code depends only on service.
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

    /**
     * Get the service by the given name.
     *
     * @param serviceName service's name
     * @return {@link Service} from the manager's service registry
     */
    protected Service getService(String serviceName) {
        return manager.getServiceRegistry().getService(serviceName);
    }

    /**
     * Check whether this state is currently active in manager or not.
     *
     * @return true if this state is active in manager, false if not
     */
    public boolean isActive() {
        return manager.isStateActive(this);
    }
}
