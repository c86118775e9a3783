/*
 * Immutable event whose getter returns the same account object that was given to the constructor.
 */
package software.pritanor.dravevan.common.aaa.spi.event;

import software.pritanor.dravevan.common.aaa.spi.data.Account;

/**
 * Carries the account whose login succeeded, unlike the failed-login event, which carries only
 * strings.
 */
public class UserLoginSuccessfulEvent extends AbstractUserAuthenticationEvent {

    private static final long serialVersionUID = -4314075777802078426L;

    private final Account account;

    public UserLoginSuccessfulEvent(Account account) {
        super();
        this.account = account;
    }

    @Override
    public String toString() {
        // Embeds the account's own toString output, so whatever Account prints appears wherever
        // this event is logged.
        return "UserLoginSuccessfulEvent{" +
                "account=" + account +
                ", createTime=" + createTime +
                '}';
    }

    public Account getAccount() {
        return this.account;
    }

}
