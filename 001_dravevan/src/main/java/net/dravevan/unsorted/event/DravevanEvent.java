package net.dravevan.unsorted.event;

import lombok.ToString;
import net.dravevan._new.ui.DravevanUser;
import net.dravevan.common.ui.event.BaseEvent;
import net.dravevan.schema.SystemAccount;

@ToString(callSuper = true)
public abstract class DravevanEvent extends BaseEvent<DravevanUser> {

    private static final long serialVersionUID = -1736042399535176260L;

    public SystemAccount getAccount() {
        // Null when the event carries no user info, so callers must null-check.
        return this.hasUserInfo() ? this.getUserInfo().getAccount() : null;
    }
}
