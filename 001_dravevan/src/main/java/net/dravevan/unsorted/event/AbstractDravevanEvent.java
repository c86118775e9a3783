package net.dravevan.unsorted.event;

import lombok.ToString;

import net.dravevan._new.ui.DravevanUser;
import net.dravevan.common.ui.event.AbstractBaseEvent;
import net.dravevan.schema.SystemAccount;

@ToString(callSuper = true)
public abstract class AbstractDravevanEvent extends AbstractBaseEvent<DravevanUser> {

    private static final long serialVersionUID = -1736042399535176260L;

    /**
     * Null when the event has no user info. Subclasses may override this to return an explicit
     * account.
     */
    public SystemAccount getAccount() {
        return hasUserInfo()
                ? getUserInfo().getAccount()
                : null;
    }
}
