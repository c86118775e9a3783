/*
 * Package-private wizard event base that holds the wizard step it refers to, exposed by a Lombok
 * getter.
 */
package net.dravevan.system.bootstrap.wizard.event;

import lombok.Getter;

import net.dravevan.system.bootstrap.wizard.step.WizardStep;

abstract class WizardStepEvent extends WizardEvent {

    @Getter
    private final WizardStep step;

    public WizardStepEvent(WizardStep step) {
        this.step = step;
    }
}
