/*
 * A wizard event with no fields of its own and a fixed string form.
 */
package net.dravevan.system.bootstrap.wizard.event;

public class WizardFailedEvent extends AbstractWizardEvent {
    @Override
    public String toString() {
        return "WizardFailedEvent{}";
    }
}
