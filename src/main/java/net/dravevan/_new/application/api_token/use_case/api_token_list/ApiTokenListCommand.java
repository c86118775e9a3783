/*
 * Immutable request for listing API tokens: token and description lists, an access flag and
 * paging, built through the Lombok builder.
 */
package net.dravevan._new.application.api_token.use_case.api_token_list;

import java.util.List;

import lombok.Builder;
import lombok.Value;

import org.springframework.data.domain.Pageable;

@Value
@Builder
public class ApiTokenListCommand {

    List<String> tokens;
    List<String> descriptions;
    /**
     * Boxed Boolean, so it stays null when the builder omits it.
     */
    Boolean isAccessToCredentialsAllowed;
    Pageable pageable;

    @Override
    public String toString() {
        return "ApiTokenListCommand{" +
                "tokens=" + tokens +
                ", descriptions=" + descriptions +
                ", isAccessToCredentialsAllowed=" + isAccessToCredentialsAllowed +
                ", pageable=" + pageable +
                '}';
    }
}
