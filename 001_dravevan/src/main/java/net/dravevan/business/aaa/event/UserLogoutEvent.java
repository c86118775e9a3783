package net.dravevan.business.aaa.event;

import net.dravevan.schema.SystemAccount;
import net.dravevan.system.state.StateChangeEvent;

public class UserLogoutEvent
        extends AbstractUserAuthenticationEvent
        implements StateChangeEvent
{

    private static final long serialVersionUID = 678423602825660190L;

    private final SystemAccount account;
    /**
     * True when the session ended by expiry, false for any other logout. It lets listeners tell
     * the two apart with the same account.
     */
    private final boolean sessionExpired;

    public UserLogoutEvent(SystemAccount account, boolean sessionExpired) {
        super();
        this.account = account;
        this.sessionExpired = sessionExpired;
    }

    @Override
    public String toString() {
        return "UserLogoutEvent{" +
                "account=" + account +
                ", createTime=" + createTime +
                ", sessionExpired=" + sessionExpired +
                '}';
    }

    @Override
    public SystemAccount getAccount() {
        return this.account;
    }

    public boolean isSessionExpired(){
        return this.sessionExpired;
    }


}
