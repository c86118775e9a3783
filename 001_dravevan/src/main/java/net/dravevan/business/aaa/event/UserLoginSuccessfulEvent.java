package net.dravevan.business.aaa.event;

import net.dravevan.schema.SystemAccount;
import net.dravevan.system.state.StateChangeEvent;

/**
 * A StateChangeEvent whose account is exposed through getAccount, unlike the failed-login event,
 * which carries only strings.
 */
public class UserLoginSuccessfulEvent
        extends AbstractUserAuthenticationEvent
        implements StateChangeEvent
{

    private static final long serialVersionUID = -4314075777802078426L;

    private final SystemAccount account;

    public UserLoginSuccessfulEvent(SystemAccount account) {
        super();
        this.account = account;
    }

    @Override
    public String toString() {
        return "UserLoginSuccessfulEvent{" +
                "account=" + account +
                ", createTime=" + createTime +
                '}';
    }

    @Override
    public SystemAccount getAccount() {
        return this.account;
    }

}
