package software.pritanor.dravevan.nms.spi.use_case;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder(builderClassName = "NmsCredentialsBuilder", builderMethodName = "internalBuilder")
public final class NmsCredentials {

    private final Long id;

    /**
     * Username and password or a token are set, depending on the importer type; the others stay
     * null.
     */
    private final String username;

    private final String password;

    private final String token;

    @Override
    public String toString() {
        // Secrets print as their length only.
        return "NmsCredentials{id=" + id + ", username='" + username + '\''
                + ", password='" + (password != null ? password.length() : 0) + " characters'"
                + ", token='" + (token != null ? token.length() : 0) + " characters'" + '}';
    }
}
