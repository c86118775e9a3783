package net.dravevan._new.application.api_token.domain;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import net.dravevan.common.lang.Identity;

/**
 * An API token: the token a client presents, the secret it is validated against, and whether it
 * opens the credentials endpoints.
 */
@Getter
@Setter
@NoArgsConstructor
public class ApiTokenModel {

    private Identity identity;
    private Long createTime;
    private String token;
    private String secret;
    private String description;
    private boolean allowAccessToCredentials;

    public void updateDescription(final String description) {
        this.description = description;
    }

    public void setAllowedAccessToCredentials(final boolean allowAccessToCredentials) {
        this.allowAccessToCredentials = allowAccessToCredentials;
    }

    // the token and the secret are not printed, only their length
    @Override
    public String toString() {
        return "ApiTokenModel{" +
                "identity=" + identity +
                ", createTime=" + createTime +
                ", token='" + (token == null ? "null" : token.length() + " characters") + '\'' +
                ", secret='" + (secret == null ? "null" : secret.length() + " characters") + '\'' +
                ", description='" + description + '\'' +
                ", allowAccessToCredentials=" + allowAccessToCredentials +
                '}';
    }
}
