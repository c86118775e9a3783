/*
 * Package-private base for wizard events, each flagged to ignore user info.
 */
package net.dravevan.system.bootstrap.wizard.event;

import net.dravevan.unsorted.event.DravevanEvent;

abstract class WizardEvent extends DravevanEvent {

    WizardEvent() {
        setIgnoreUserInfo(true);
    }
}
