/*
 * Immutable event for a failed login attempt. It stores the username and IP address exactly as the
 * caller passed them, without any check, so either may be null or empty.
 */
package software.pritanor.dravevan.common.aaa.spi.event;

/**
 * Carries the attempted username and IP address as plain strings rather than an account.
 */
public class UserLoginFailedEvent extends AbstractUserAuthenticationEvent {

    private static final long serialVersionUID = -8211524375664186619L;

    private final String username;
    private final String ipAddress;

    @Override
    public String toString() {
        // Both strings are quoted, so a null prints as 'null'. The inherited creation time is
        // appended.
        return "UserLoginFailedEvent{" +
                "username='" + username + '\'' +
                ", ipAddress='" + ipAddress + '\'' +
                ", createTime=" + createTime +
                '}';
    }

    public String getUsername() {
        return this.username;
    }

    public String getIpAddress() {
        return this.ipAddress;
    }

    public UserLoginFailedEvent(final String username, final String ipAddress) {
        this.username = username;
        this.ipAddress = ipAddress;
    }

}
