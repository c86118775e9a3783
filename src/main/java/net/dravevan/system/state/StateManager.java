/*
 * Keeps the set of active states and turns it into view routing and service start and stop. Spring
 * StateChangeEvents are queued by handleEvent and drained about once a second on a single
 * scheduler thread, which hands each event to every registered state. States react by calling the
 * activate and deactivate methods and notifyChange. When a change is flagged, applyChanges, under
 * the lock shared with getViewName and isViewAccessAllowed, sorts active states by precedence,
 * merges their service descriptions, starts or stops services, runs queued service tasks and
 * publishes a DravevanStateChangedEvent.
 */
package net.dravevan.system.state;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.dravevan._new.ui.AbstractView;
import net.dravevan.system.state.StateChangeEvent;
import net.dravevan.common.ui.view.View;
import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.system.service.Service;
import net.dravevan.system.service.ServiceInitException;
import net.dravevan.system.service.ServiceRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.event.EventListener;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

public class StateManager {

    private static final Logger log = LoggerFactory.getLogger(StateManager.class);

    /**
     * Guards output between applyChanges and the public view queries.
     */
    private final Object lock = new Object[0];
    
    private final ApplicationContext appContext;
    private final ServiceRegistry serviceRegistry;

    private ScheduledExecutorService taskScheduler;
    
    private final Output output = new Output();

    /**
     * Every constructed state, active or not; drained events go to all of them.
     */
    private final Set<AbstractState> allStates = new HashSet<>();

    /**
     * At most one normal state is active; it is stays null until a state activates one.
     */
    private AbstractNormalState activeNormalState = null;
    private final Set<AbstractErrorState> activeErrorStates = new HashSet<>(3);
    private final Set<AbstractConfirmationState> activeConfirmationStates = new HashSet<>(1);

    /**
     * Set through notifyChange and cleared only after applyChanges has run services and tasks, so
     * an apply that fails earlier leaves it set.
     */
    private volatile boolean changesPending = false;

    /**
     * Stops run() from overlapping itself; a tick that finds it set does nothing.
     */
    private final AtomicBoolean taskRunning = new AtomicBoolean(false);
    private final Queue<AbstractDravevanEvent> eventsQueue = new ConcurrentLinkedQueue<>();

    public StateManager(ApplicationContext appContext, ServiceRegistry serviceRegistry) {
        this.appContext = appContext;
        this.serviceRegistry = serviceRegistry;
    }

    @PostConstruct
    public void init() {
        // One thread, with the first tick at once and then one every 1000 ms; all event delivery
        // to states and applyChanges run on this thread.
        this.taskScheduler = Executors.newScheduledThreadPool(1);
        this.taskScheduler.scheduleAtFixedRate(new EventsTaskHandler(), 0, 1000, TimeUnit.MILLISECONDS);
    }

    @PreDestroy
    public void destroy() {
        // Lets a running tick finish for up to 10 seconds before interrupting it.
        this.taskScheduler.shutdown();
        try {
            if (!this.taskScheduler.awaitTermination(10, TimeUnit.SECONDS)) {
                this.taskScheduler.shutdownNow();
            }
        } catch (InterruptedException e) {
            this.taskScheduler.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }

    @EventListener
    @Order(value = Ordered.HIGHEST_PRECEDENCE)
    public void handleEvent(final StateChangeEvent e) {
        log.trace("Event queued = '{}'", e);
        // Events are only queued here and handled on the next tick, up to about a second later.
        // Every StateChangeEvent must also be an AbstractDravevanEvent, or this cast throws.
        AbstractDravevanEvent event = (AbstractDravevanEvent) e;
        this.eventsQueue.add(event);
    }
    
    void notifyChange() {
        this.changesPending = true;
    }

    ServiceRegistry getServiceRegistry() {
        return serviceRegistry;
    }

    /**
     * Called from the AbstractState constructor; being a HashSet, a state equal to one already
     * added is not stored twice.
     */
    void addState(final AbstractState state) {
        allStates.add(state);
    }

    /**
     * Returns true only if the state was not already active; routing and services follow only
     * after notifyChange and the next apply.
     */
    boolean activateState(final AbstractConfirmationState state) {
        if (!this.activeConfirmationStates.contains(state)) {
            this.activeConfirmationStates.add(state);
            return true;
        }
        return false;
    }

    /**
     * Identity check; a different normal state replaces the current one, and there is no matching
     * deactivate, so once set some normal state is always active.
     */
    boolean activateState(final AbstractNormalState state) {
        if (this.activeNormalState == state) {
            return false;
        }

        this.activeNormalState = state;
        return true;
    }

    boolean activateState(final AbstractErrorState state) {
        if (this.activeErrorStates.contains(state)) {
            return false;
        }

        this.activeErrorStates.add(state);
        return true;
    }

    boolean deactivateState(final AbstractConfirmationState state) {
        if (this.activeConfirmationStates.contains(state)) {
            this.activeConfirmationStates.remove(state);
            return true;
        }
        return false;
    }

    boolean deactivateState(final AbstractErrorState state) {
        if (this.activeErrorStates.contains(state)) {
            this.activeErrorStates.remove(state);
            return true;
        }
        return false;
    }

    /**
     * Before the first apply, and whenever the top state returns null, the answer is boot.
     */
    public String getViewName(final boolean userLoggedIn, final View currentView) {
        synchronized (lock) {
            String viewName;
            if (this.output.highestPrecedenceState == null) {
                viewName = "boot";
                log.trace("Requested view name. User logged in = '{}'. Current view = '{}'. Returned view name = '{}'. Highest precedence state = '{}'",
                        userLoggedIn, currentView == null ? "null" : currentView.getViewName(), viewName, "null");
            } else {
                viewName = this.output.highestPrecedenceState.getViewName(userLoggedIn, currentView);
                log.trace("Requested view name. User logged in = '{}'. Current view = '{}'. Returned view name = '{}'. Highest precedence state = '{}'",
                        userLoggedIn, currentView == null ? "null" : currentView.getViewName(), viewName, this.output.highestPrecedenceState.getClass().getName());
            }
            if (viewName == null) {
                viewName = "boot";
            }
            return viewName;
        }
    }

    public boolean isViewAccessAllowed(final boolean isLoggedIn, final AbstractView view) {
        synchronized (lock) {
            // Before the first change is applied only the boot view, which getViewName returns
            // then, is allowed.
            if (this.output.highestPrecedenceState == null) {
                return view != null && "boot".equals(view.getViewName());
            }
            boolean allowed = this.output.highestPrecedenceState.isViewAccessAllowed(isLoggedIn, view);
            log.trace("Checking view access. User logged in = '{}'. Next view = '{}'. Allowed = '{}'. Highest precedence state = '{}'",
                    isLoggedIn, view == null ? "null" : view.getViewName(), allowed, this.output.highestPrecedenceState.getClass().getName());
            return allowed;
        }
    }

    /**
     * Checks by the state's kind: a normal state is active only if it is the current one by
     * identity, error and confirmation states by set membership using their equals.
     */
    boolean isStateActive(final AbstractState state) {
        if (state instanceof AbstractNormalState && state == this.activeNormalState) {
            return true;
        }

        if (state instanceof AbstractErrorState && this.activeErrorStates.contains(state)) {
            return true;
        }

        if (state instanceof AbstractConfirmationState && this.activeConfirmationStates.contains(state)) {
            return true;
        }

        return false;
    }

    public AbstractState getHighestPrecedenceState() {
        return this.output.highestPrecedenceState;
    }

    AbstractNormalState getActiveNormalState() {
        return this.activeNormalState;
    }

    /**
     * These return the live sets, so changes made through them are what the next apply sees.
     */
    Set<AbstractErrorState> getActiveErrorStates() {
        return this.activeErrorStates;
    }

    Set<AbstractConfirmationState> getActiveConfirmStates() {
        return this.activeConfirmationStates;
    }

    Output getOutput() {
        return this.output;
    }

    /**
     * Written only by applyChanges; all three fields are null until the first apply, and the
     * getters return the stored collections themselves.
     */
    public static class Output {
        AbstractState highestPrecedenceState;
        Collection<AbstractState.ServiceDescription> servicesDescriptions;
        Collection<AbstractState> activeStates;

        @Override
        public String toString() {
            return "Output{" +
                    "highestPrecedenceState=" + highestPrecedenceState +
                    ", activeStates=" + Arrays.toString(activeStates.toArray()) +
                    ", servicesDescriptions=" + Arrays.toString(servicesDescriptions.toArray()) +
                    '}';
        }

        public AbstractState getHighestPrecedenceState() {
            return highestPrecedenceState;
        }

        public Collection<AbstractState.ServiceDescription> getServicesDescriptions() {
            return servicesDescriptions;
        }

        public Collection<AbstractState> getActiveStates() {
            return activeStates;
        }

    }

    private class EventsTaskHandler implements Runnable {
        @Override
        public void run() {
            // A tick that wins this flag drains the whole queue, including events added while it
            // drains, then applies changes at most once.
            if (taskRunning.compareAndSet(false, true)) {
                if (!eventsQueue.isEmpty()) {
                    log.trace("Handling queued '{}' events", eventsQueue.size());
                    while (eventsQueue.peek() != null) {
                        AbstractDravevanEvent event = eventsQueue.poll();
                        // Each event goes to every state in HashSet order; each state decides
                        // whether the event concerns it.
                        allStates.forEach(state -> state.handleEvent(event));
                        log.trace("Delegated dravevan state change event to all states. Changes pending = '{}'. Event = '{}'",
                                changesPending, event);
                    }
                    // Only checked after events were drained, so a flag set outside event handling
                    // waits until some event arrives.
                    if (changesPending) {
                        try {
                            this.applyChanges();
                        } catch (Exception ex) {
                            log.warn("Failed to apply change", ex);
                        }
                    }
                } else {
                    log.trace("No queued events");
                }
                taskRunning.set(false);
            }
        }

        private void applyChanges() {
            synchronized (lock) {
                log.trace("Started applying state changes...");
                
                final long startTime = System.currentTimeMillis();
                
                // Ascending by precedence; two states with equal precedence compare as equal, so
                // only the first one added is kept.
                final Set<AbstractState> sortedStates = new TreeSet<>((o1, o2) -> {
                    final int value1 = o1.getPrecedence();
                    final int value2 = o2.getPrecedence();
                    return Integer.compare(value1, value2);
                });

                // Needs an active normal state: adding null makes the comparator throw, and run()
                // logs the exception.
                sortedStates.add(activeNormalState);
                sortedStates.addAll(activeErrorStates);
                sortedStates.addAll(activeConfirmationStates);

                output.activeStates = sortedStates;

                // Same as the last element of the ascending set; the set is never empty here
                // because the normal state is always added.
                AbstractState newHighestPrecedenceState = sortedStates.stream().max((o1, o2) -> {
                    final int value1 = o1.getPrecedence();
                    final int value2 = o2.getPrecedence();
                    return Integer.compare(value1, value2);
                }).orElseThrow(IllegalStateException::new);
                boolean isNewHighestPrecedenceState = newHighestPrecedenceState != output.highestPrecedenceState;

                // leave() runs on the outgoing top state before services change, and enter() on
                // the new one only after services, tasks and the flag reset; on the first apply
                // there is nothing to leave.
                if (isNewHighestPrecedenceState && output.highestPrecedenceState != null) {
                    output.highestPrecedenceState.leave();
                    output.highestPrecedenceState = newHighestPrecedenceState;
                } else {
                    output.highestPrecedenceState = newHighestPrecedenceState;
                }

                final Set<AbstractState.ServiceDescription> prioritizedServicesDescriptions = new HashSet<>();
                // Iterating in ascending precedence and removing before adding lets a higher
                // state's description replace an equal one for the same service. Example: a normal
                // state with precedence 1 says service X canRun=true and an error state with
                // precedence 10 says canRun=false; the error state's description stays and X is
                // stopped below.
                sortedStates.forEach(state -> state.getDescriptions().forEach(serviceDescription -> {
                    prioritizedServicesDescriptions.remove(serviceDescription);
                    prioritizedServicesDescriptions.add(serviceDescription);
                }));

                List<AbstractState.ServiceDescription> sortedServicesDescriptions = new ArrayList<>(prioritizedServicesDescriptions);

                // Descending run order: a description with runOrder 5 is handled before one with
                // runOrder 2.
                sortedServicesDescriptions.sort((o1, o2) -> {
                    final int value1 = o1.getRunOrder();
                    final int value2 = o2.getRunOrder();
                    return Integer.compare(value2, value1);
                });
                output.servicesDescriptions = sortedServicesDescriptions;
                
                log.trace("Current state = '{}'", output);

                // All starts and stops finish before any queued task runs, so tasks see services
                // in their new run state.
                output.servicesDescriptions.forEach(this::serviceExecutionOperation);
                output.servicesDescriptions.forEach(this::serviceTaskExecutors);

                changesPending = false;

                if (isNewHighestPrecedenceState) {
                    output.highestPrecedenceState.enter();
                }

                // Published on every apply, even when the top state did not change, while the lock
                // is still held.
                final DravevanStateChangedEvent event = new DravevanStateChangedEvent(output.highestPrecedenceState);
                log.trace("Finished applying state changes. '{}'. Execution time = '{}ms'", output, System.currentTimeMillis() - startTime);
                appContext.publishEvent(event);
            }
        }

        /**
         * With canRun and canStart both true, a stopped service gets init and then start; with
         * canRun true but canStart false, a stopped service stays stopped; with canRun false, a
         * running service is stopped. Only ServiceInitException is caught here, so any other
         * exception leaves the loop and skips the remaining descriptions.
         */
        private void serviceExecutionOperation(final AbstractState.ServiceDescription serviceDescription) {
            Service service = serviceDescription.getService();
            assert Objects.nonNull(service);
            if (serviceDescription.canRun) {
                try {
                    if (!service.isRunning()) {
                        if (serviceDescription.canStart) {
                            service.init();
                            service.start();
                            log.trace("'{}' service started", service.getName());
                        }
                    } else {
                        log.trace("'{}' service already running", service.getName());
                    }
                } catch (ServiceInitException e) {
                    log.error("Failed to start '{}' service", service.getName(), e);
                }
            } else {
                if (service.isRunning()) {
                    service.stop();
                    log.trace("'{}' service stopped", service.getName());
                }
            }
        }

        private void serviceTaskExecutors(final AbstractState.ServiceDescription serviceDescription) {
            // each operation is handled once: run only if the service can run, then removed either way
            Iterator<String> keysIterator = serviceDescription.getServiceTaskExecutors().keySet().iterator();
            while (keysIterator.hasNext()) {
                String key = keysIterator.next();

                if (serviceDescription.canRun) {
                    // A task that throws ends this loop with its own key and any later ones still
                    // in the map.
                    serviceDescription.getServiceTaskExecutors().get(key).run();
                }
                log.trace("'{}' service '{}' operation executed", serviceDescription.getService().getName(), key);
                keysIterator.remove();
            }
        }

    }

}
