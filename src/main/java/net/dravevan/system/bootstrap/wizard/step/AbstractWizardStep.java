/*
 * Base class for wizard steps that chains them into a conditional sequence and runs them one
 * inside another. run notifies the lifecycle listener, calls the subclass's doRun, notifies the
 * listener again, and then, only if doRun returned without throwing, picks a successor through
 * getNext and runs it. A StepException from any step propagates back through every earlier run
 * call, and no later step starts. The listener must be set before run is called, and subclasses
 * that read the data storage need it set as well.
 */
package net.dravevan.system.bootstrap.wizard.step;

import java.util.LinkedHashMap;
import java.util.Map;

import net.dravevan.system.bootstrap.AbstractStep;
import net.dravevan.system.bootstrap.Condition;
import net.dravevan.system.bootstrap.StepException;
import net.dravevan.system.bootstrap.wizard.WizardStepLifecycleListener;
import net.dravevan.ui.view.wizard.support.WizardDataStorage;

public abstract class AbstractWizardStep extends AbstractStep {

    /**
     * Successors in insertion order. The LinkedHashMap makes getNext prefer the earliest added
     * step, and adding the same step again replaces its condition but keeps its place.
     */
    private Map<AbstractWizardStep, Condition> nextSteps = new LinkedHashMap<>();

    private WizardStepLifecycleListener lifecycleListener;
    private WizardDataStorage dataStorage;

    @Override
    public void run() throws StepException {

        lifecycleListener.preExecution(this);
        boolean succeed = false;
        try {
            doRun();
            succeed = true;
        } finally {
            lifecycleListener.postExecution(this);

            // run next step in order when current one succeeds....
            if (succeed) {

                // The successor's run is called inside this run, so the whole chain nests on the
                // stack and a failure further down surfaces here as a thrown StepException.
                AbstractWizardStep next = this.getNext();

                if (next != null) {
                    next.run();
                }
            }
        }
    }

    abstract void doRun() throws StepException;

    public AbstractWizardStep getNext() {
        // Example: with B added under a condition that fails and then A added with no condition, B
        // is skipped and A returned. If no entry matches, the null returned below ends the chain.
        for (AbstractWizardStep step : nextSteps.keySet()) {

            final Condition condition = nextSteps.get(step);

            // if there is no condition => return next step
            // if there is a condition, and it validates => return next step
            if (condition == null || condition.validate()) {
                return step;
            }
        }

        return null;
    }

    public void addNext(final AbstractWizardStep step) {
        nextSteps.put(step, null);
    }

    public void addNext(AbstractWizardStep step, final Condition condition) {
        this.nextSteps.put(step, condition);
    }

    public void setLifecycleListener(final WizardStepLifecycleListener lifecycleListener) {
        this.lifecycleListener = lifecycleListener;
    }

    public WizardDataStorage getDataStorage() {
        return dataStorage;
    }

    public void setDataStorage(final WizardDataStorage dataStorage) {
        this.dataStorage = dataStorage;
    }
}
