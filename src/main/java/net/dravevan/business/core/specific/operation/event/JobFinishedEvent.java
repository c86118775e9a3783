/*
 * Base for job-finished events; its constructor turns ignore-user-info on and tx-sync-before-push
 * off for every subclass instance.
 */
package net.dravevan.business.core.specific.operation.event;

import net.dravevan.unsorted.event.DravevanEvent;

public abstract class JobFinishedEvent extends DravevanEvent {

    private static final long serialVersionUID = 6732598492809514992L;

    protected JobFinishedEvent() {
        setIgnoreUserInfo(true);
        setTxSyncBeforePush(false);
    }
}
