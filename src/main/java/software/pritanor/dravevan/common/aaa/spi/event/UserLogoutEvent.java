/*
 * Immutable logout event holding the username and a flag, set by the caller, that says whether the
 * session had expired.
 */
package software.pritanor.dravevan.common.aaa.spi.event;

public class UserLogoutEvent extends AbstractUserAuthenticationEvent {

    private static final long serialVersionUID = 678423602825660190L;

    private final String username;
    private final boolean sessionExpired;

    public UserLogoutEvent(String username, boolean sessionExpired) {
        super();
        this.username = username;
        this.sessionExpired = sessionExpired;
    }

    @Override
    public String toString() {
        // Unlike the other events, the username is printed without quotes, so a null shows as a
        // bare null.
        return "UserLogoutEvent{" +
                "username=" + username +
                ", createTime=" + createTime +
                ", sessionExpired=" + sessionExpired +
                '}';
    }

    public String getUsername() {
        return this.username;
    }

    public boolean isSessionExpired(){
        return this.sessionExpired;
    }


}
