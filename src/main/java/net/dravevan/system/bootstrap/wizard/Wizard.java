/*
 * Runs a chain of wizard steps, starting from one initial step, and tracks whether the run is in
 * progress, finished or failed. Steps are registered with addWizardStep, and init then gives them
 * one shared context map, the data storage and a listener. That listener records each started step
 * and publishes start and finish events. completeWizard runs the initial step once and publishes a
 * failure or finish event; reset clears the flags, the processed list and every registered step so
 * the wizard can run again.
 */
package net.dravevan.system.bootstrap.wizard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dravevan.system.bootstrap.AbstractStep;
import net.dravevan.system.bootstrap.StepException;
import net.dravevan.system.bootstrap.wizard.event.WizardFailedEvent;
import net.dravevan.system.bootstrap.wizard.event.WizardFinishedEvent;
import net.dravevan.system.bootstrap.wizard.event.WizardStepFinishedEvent;
import net.dravevan.system.bootstrap.wizard.event.WizardStepStartedEvent;
import net.dravevan.system.bootstrap.wizard.step.AbstractWizardStep;
import net.dravevan.ui.view.wizard.support.WizardDataStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.scheduling.annotation.Async;

public class Wizard {

    private static final Logger log = LoggerFactory.getLogger(Wizard.class);

    /**
     * The flags are volatile, so threads that poll isRunning, isFinished or isFailed see writes
     * made by the thread executing completeWizard.
     */
    private volatile boolean running = false;

    private volatile boolean finished = false;

    private volatile boolean failed = false;

    private final ApplicationContext appContext;

    private WizardDataStorage dataStorage;

    /**
     * Steps in the order they reported starting during the current run; cleared by reset.
     */
    private final List<AbstractWizardStep> processedSteps = new ArrayList<>();

    private final List<AbstractWizardStep> allSteps = new ArrayList<>();

    private final WizardStepLifecycleListener wizardStepLifecycleListener = new WizardStepLifecycleListener() {

        @Override
        public void preExecution(AbstractWizardStep step) {
            // The step is recorded before the start event is published, so event listeners reading
            // getProcessedSteps already see it.
            processedSteps.add(step);
            appContext.publishEvent(new WizardStepStartedEvent(step));
        }

        @Override
        public void postExecution(AbstractWizardStep step) {
            appContext.publishEvent(new WizardStepFinishedEvent(step));
        }
    };

    private AbstractWizardStep initialStep;

    public Wizard(ApplicationContext appContext, WizardDataStorage dataStorage) {
        this.appContext = appContext;
        this.dataStorage = dataStorage;
    }

    public void init() {
        // A single map is shared by all steps, so context data one step stores is visible to the
        // steps after it. Steps added after init get no context, listener or storage.
        Map<Object, Object> contextMap = new HashMap<>();
        allSteps.forEach(step -> {
            step.setContext(contextMap);
            step.setDataStorage(dataStorage);
            step.setLifecycleListener(wizardStepLifecycleListener);
        });
    }

    public void setInitialStep(AbstractWizardStep step) {
        this.initialStep = step;
    }

    public void addWizardStep(AbstractWizardStep step) {
        allSteps.add(step);
    }

    @Async
    public void completeWizard() {

        // The check and set happen under the lock, so two concurrent calls cannot both start a
        // run. A finished wizard returns at once until reset is called.
        synchronized (this) {
            if (finished || running) {
                return;
            }
            running = true;
        }

        try {

            running = true;

            initialStep.run();

        } catch (StepException ex) {
            // After a failure, failed stays true and finished stays false until the next
            // successful run or a reset.
            failed = true;
            log.warn("Wizard failed. Reason = {}. {}", ex.getMessage(), this);
            appContext.publishEvent(new WizardFailedEvent());
            return;
        } finally {
            // running is cleared on both success and failure, so reset is allowed afterwards.
            running = false;
        }

        finished = true;
        failed = false;

        log.trace("Wizard has finished successfully. {}", this);

        appContext.publishEvent(new WizardFinishedEvent());
    }

    public List<AbstractWizardStep> getProcessedSteps() {
        // Read-only view over the live list, so it keeps reflecting steps that are added later in
        // the run.
        return Collections.unmodifiableList(processedSteps);
    }

    public void reset() {

        // A reset is refused while a run is in progress, and the flags and steps are left
        // untouched.
        if (running) {
            log.warn("Cannot reset wizard while its running!");
            return;
        }

        running = false;
        failed = false;
        finished = false;

        processedSteps.clear();
        // The reset of each registered step is called, including any steps that were never reached
        // in the last run.
        allSteps.forEach(AbstractStep::reset);

        log.trace("Wizard reset. {}", this);
    }

    @Override
    public String toString() {
        return "Wizard{" +
                "running=" + running +
                ", finished=" + finished +
                ", failed=" + failed +
                '}';
    }

    /**
     * Returns the {@link #running} value.
     *
     * @return Whether the wizard is running or not
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * Returns the {@link #finished} value.
     *
     * @return Whether the wizard has finished or not
     */
    public boolean isFinished() {
        return finished;
    }

    /**
     * Returns the {@link #failed} value.
     *
     * @return Whether the wizard has failed or not
     */
    public boolean isFailed() {
        return failed;
    }

    public WizardDataStorage getDataStorage() {
        return dataStorage;
    }

    public void setDataStorage(final WizardDataStorage dataStorage) {
        this.dataStorage = dataStorage;
    }
}
