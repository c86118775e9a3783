/*
 * Abstract event base bound to DravevanUser that adds a shortcut from the event's user info to
 * that user's system account.
 */
package net.dravevan.unsorted.event;

import lombok.ToString;
import net.dravevan.data.DravevanUser;
import net.dravevan.common.ui.event.BaseEvent;
import net.dravevan.data.schema.account.SystemAccountEntity;

@ToString(callSuper = true)
public abstract class DravevanEvent extends BaseEvent<DravevanUser> {

    private static final long serialVersionUID = -1736042399535176260L;

    public SystemAccountEntity getAccount() {
        // Yields null whenever hasUserInfo() is false, so callers must null-check the result.
        return this.hasUserInfo() ? this.getUserInfo().getAccount() : null;
    }
}
