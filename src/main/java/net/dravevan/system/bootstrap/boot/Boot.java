/*
 * Runs an ordered chain of boot steps one at a time and tracks progress in currentIndex and a
 * BootState, so a boot that stopped can be started again from the step where it stopped. Steps are
 * registered with addStep. init then gives all of them one shared context map and marks the chain
 * INITIALIZED, and boot walks the chain. Each outcome is published as a Spring application event:
 * one per successful step, one for the step that stopped the chain, or a finish event whose flag
 * tells whether the wizard is required.
 */
package net.dravevan.system.bootstrap.boot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

import net.dravevan.system.bootstrap.AbstractStep;
import net.dravevan.system.bootstrap.StepException;
import net.dravevan.system.bootstrap.boot.event.BootFinishEvent;
import net.dravevan.system.bootstrap.boot.event.BootStepFailedEvent;
import net.dravevan.system.bootstrap.boot.event.BootStepSucceedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.scheduling.annotation.Async;

public class Boot {

    private static final Logger log = LoggerFactory.getLogger(Boot.class);

    private volatile BootState state = BootState.STANDBY;

    private final ApplicationContext appContext;

    private final Map<Object, Object> context = new HashMap<>();

    private volatile boolean wizardRequired = false;

    private final List<AbstractStep> chain = new ArrayList<>();
    /**
     * Position of the first step that has not yet completed a successful run; it advances only
     * after a step's run returns normally, and skipped steps leave it unchanged.
     */
    private int currentIndex = 0;

    private Collection<BootStepLifecycleListener> bootStepLifecycleListeners;

    public Boot(
            @NonNull ApplicationContext context,
            @NonNull Collection<BootStepLifecycleListener> bootStepLifecycleListeners) {
        this.appContext = context;
        this.bootStepLifecycleListeners = bootStepLifecycleListeners;
    }

    public void addStep(AbstractStep bootStep) {
        this.chain.add(bootStep);
    }

    /**
     * Call after all Boot steps are added.
     * Every step and its result is accessible using {@link #getChain()} method
     * Use {@link #boot()} to run the pre-planned chain
     */
    public void init() {
        // A step added after this call never receives the map and sees a null context.
        this.chain.forEach(bootStep -> bootStep.setContext(this.context));
        this.state = BootState.INITIALIZED;
    }

    /**
     * Runs the chain asynchronously, resuming from the current step
     */
    @Async
    public void boot() {

        // tryStart stops a second boot from starting while one is running; any other starting
        // state, including STANDBY and FINISHED, is accepted.
        if (tryStart()) {

            // starting from the last step that is not finished
            int offset = this.currentIndex;
            // Example: if step 3 failed on an earlier call, currentIndex is still 3, so steps 0 to
            // 2 are not visited again.
            for (int i = offset; i < this.chain.size(); i++) {
                AbstractStep step = this.chain.get(i);

                try {
                    // skip already completed steps
                    if (!step.isFinished()) {
                        // A listener that throws a RuntimeException is caught below and counts as
                        // a failure of this step.
                        bootStepLifecycleListeners.forEach(l -> l.beforeStep(step));
                        // the method will throw exception if something does not pass validations
                        step.run();
                        this.currentIndex++;
                        this.appContext.publishEvent(new BootStepSucceedEvent(step));
                    }
                } catch (StepException e) {
                    // A required wizard ends the boot as FINISHED rather than ERROR. currentIndex
                    // stays on this step, so a later boot call runs it again.
                    if (e instanceof WizardRequiredException) {
                        log.debug("[start] Boot chain finished. Wizard is required");
                        this.wizardRequired = true;
                        this.state = BootState.FINISHED;
                        this.appContext.publishEvent(new BootFinishEvent(true));
                        return;
                    } else {
                        log.debug("[start] Boot chain stopped. Boot step '{}' has failed. Reason = '{}'", step.getStepNameI18Key(), e.getMessage());
                        // Boot does not mark the step itself as failed. currentIndex still points
                        // at it, so the next boot call retries from this step.
                        this.state = BootState.ERROR;
                        this.appContext.publishEvent(new BootStepFailedEvent(step));
                        return;
                    }
                } catch (RuntimeException e) {
                    log.debug("[start] Boot chain stopped. Boot step '{}' has failed. Reason = '{}'", step.getStepNameI18Key(), e.getMessage());
                    this.state = BootState.ERROR;
                    this.appContext.publishEvent(new BootStepFailedEvent(step));
                    return;
                }
            }
            log.debug("[start] Boot chain finished");
            this.state = BootState.FINISHED;
            this.appContext.publishEvent(new BootFinishEvent(false));
        } else {
            log.error("[start] Cannot start boot. Required state == INITIALIZED or ERROR, current = '{}'", this.state);
        }
    }

    /**
     * Synchronized so that the check and the switch to RUNNING happen as one action; returns false
     * only when a boot is already in progress.
     */
    private synchronized boolean tryStart() {
        if (this.state == BootState.RUNNING) {
            return false;
        }
        this.state = BootState.RUNNING;
        return true;
    }

    public BootState getState() {
        return state;
    }

    public List<AbstractStep> getChain() {
        return Collections.unmodifiableList(this.chain);
    }

    public AbstractStep getCurrent() {
        // Throws IndexOutOfBoundsException when the chain is empty or every step has succeeded,
        // because currentIndex then equals the chain size.
        return this.chain.get(this.currentIndex);
    }

    public Map<Object, Object> getContext() {
        return context;
    }

    public boolean isWizardRequired() {
        return wizardRequired;
    }
}
