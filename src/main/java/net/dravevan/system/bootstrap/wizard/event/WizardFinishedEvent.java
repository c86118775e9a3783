/*
 * A wizard event with no fields that is also typed as a StateChangeEvent, with a fixed string
 * form.
 */
package net.dravevan.system.bootstrap.wizard.event;

import net.dravevan.system.state.StateChangeEvent;

public class WizardFinishedEvent extends AbstractWizardEvent
        implements StateChangeEvent {
    @Override
    public String toString() {
        return "WizardFinishedEvent{}";
    }
}
