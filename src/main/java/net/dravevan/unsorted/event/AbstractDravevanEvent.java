/*
 * Base for application events that resolves the event's account through its attached user info.
 */
package net.dravevan.unsorted.event;

import lombok.ToString;

import net.dravevan.data.schema.account.SystemAccountEntity;

@ToString(callSuper = true)
public abstract class AbstractDravevanEvent extends net.dravevan.data.AbstractDravevanEvent {

    private static final long serialVersionUID = -1736042399535176260L;

    @Override
    public SystemAccountEntity getAccount() {
        // Events without user info report no account, so callers must handle null.
        return hasUserInfo()
                ? getUserInfo().getAccount()
                : null;
    }
}
