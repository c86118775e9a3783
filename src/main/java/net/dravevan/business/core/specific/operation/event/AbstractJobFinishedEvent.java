/*
 * Base for job-finished events, which ignore user info and skip transaction synchronization before
 * they are pushed.
 */
package net.dravevan.business.core.specific.operation.event;

import net.dravevan.data.AbstractDravevanEvent;

public abstract class AbstractJobFinishedEvent extends AbstractDravevanEvent {

  private static final long serialVersionUID = 6732598492809514992L;

  protected AbstractJobFinishedEvent() {
    this.setIgnoreUserInfo(true);
    this.setTxSyncBeforePush(false);
  }
}
