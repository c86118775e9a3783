/*
 * Immutable boot event that marks the end of the boot process and, as a StateChangeEvent, carries
 * a flag telling whether a wizard is required; AbstractBootEvent's constructor makes it ignore
 * user info.
 */
package net.dravevan.system.bootstrap.boot.event;

import net.dravevan.system.state.StateChangeEvent;

/**
 * BootEvent implementation, signaling that the boot process has finished
 */
public class BootFinishEvent extends AbstractBootEvent implements StateChangeEvent {

    private static final long serialVersionUID = -844192534177818299L;

    private final boolean wizardRequired;

    public BootFinishEvent(boolean wizardRequired) {
        super();
        this.wizardRequired = wizardRequired;
    }

    public boolean isWizardRequired() {
        return this.wizardRequired;
    }

    @Override
    public String toString() {
        return "BootFinishEvent{" +
                "wizardRequired=" + wizardRequired +
                '}';
    }
}
