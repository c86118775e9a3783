package software.pritanor.token;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * An API token: the raw token handed to the client and the secret (salted hash of the raw token) kept with it.
 */
@Getter
@AllArgsConstructor
public class Token {

    private final String rawToken;
    private final String secret;

    @Override
    public String toString() {
        // neither value is printed
        return "Token{}";
    }
}
