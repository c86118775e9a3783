package software.pritanor.dravevan.aaa.spi.event;

import lombok.Getter;
import lombok.NonNull;

import software.pritanor.dravevan.common.aaa.spi.data.Account;

/**
 * Event signalling a successful authentication of the user
 */
public class DravevanUserLoginSuccessfulEvent extends AbstractDravevanAAAEvent {

    private static final long serialVersionUID = -5602610153392149814L;

    /**
     * Successfully logged in user account
     */
    @Getter
    private final Account accountModel;

    /**
     * @param account {@link DravevanUserLoginSuccessfulEvent#accountModel}
     */
    public DravevanUserLoginSuccessfulEvent(@NonNull final Account account) {
        // Lombok rejects a null account before this line with NullPointerException.
        this.accountModel = account;
    }

    @Override
    public String toString() {
        // The output holds whatever Account.toString prints.
        return "DravevanUserLoginSuccessfulEvent{account=" + accountModel + '}';
    }
}
