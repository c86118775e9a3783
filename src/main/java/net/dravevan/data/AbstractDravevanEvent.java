/*
 * Base for events about a DravevanUser. It adds a shortcut to that user's account.
 */
package net.dravevan.data;

import lombok.ToString;

import net.dravevan.common.ui.event.AbstractBaseEvent;
import net.dravevan.data.schema.account.SystemAccountEntity;

@ToString(callSuper = true)
public abstract class AbstractDravevanEvent extends AbstractBaseEvent<DravevanUser> {

    private static final long serialVersionUID = -1736042399535176260L;

    public SystemAccountEntity getAccount(){
        // Returns null when no user info is attached, so callers need not call hasUserInfo first.
        return hasUserInfo() ? getUserInfo().getAccount() : null;
    }
}
