/*
 * Wizard step that runs its own logic and then chains into a following step, chosen from an
 * ordered map of candidates with optional conditions. A lifecycle listener is told before and
 * after each execution, so it must be set before run is called.
 */
package net.dravevan.system.bootstrap.wizard.step;

import java.util.LinkedHashMap;
import java.util.Map;

import net.dravevan.system.bootstrap.Condition;
import net.dravevan.system.bootstrap.Step;
import net.dravevan.system.bootstrap.StepException;
import net.dravevan.system.bootstrap.wizard.WizardStepLifecycleListener;
import net.dravevan.ui.view.wizard.support.WizardDataStorage;

public abstract class WizardStep extends Step {

    /**
     * LinkedHashMap keeps insertion order, so the first added step whose condition passes wins;
     * re-adding a step replaces its condition but keeps its position.
     */
    private Map<WizardStep, Condition> nextSteps = new LinkedHashMap<>();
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

            if (succeed) {
                WizardStep next = getNext();
                if (next != null) {
                    next.run();
                }
            }
        }
    }

    /**
     * Contains the run logic of a step.
     *
     * @throws StepException if step fails.
     */
    abstract void doRun() throws StepException;

    /**
     * A null condition counts as passing; the method returns null when no candidate passes.
     */
    public WizardStep getNext() {
        for (WizardStep step : nextSteps.keySet()) {
            Condition condition = nextSteps.get(step);

            if (condition != null && !condition.validate()) {
                continue;
            }

            return step;
        }

        return null;
    }

    public void addNext(WizardStep step) {
        nextSteps.put(step, null);
    }

    public void addNext(WizardStep step, Condition condition) {
        nextSteps.put(step, condition);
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
