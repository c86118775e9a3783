/*
 * Base for the wizard's events; each instance is built with user info ignored.
 */
package net.dravevan.system.bootstrap.wizard.event;

import net.dravevan.data.AbstractDravevanEvent;

abstract class AbstractWizardEvent extends AbstractDravevanEvent {

    AbstractWizardEvent() {
        super();
        setIgnoreUserInfo(true);
    }
}
