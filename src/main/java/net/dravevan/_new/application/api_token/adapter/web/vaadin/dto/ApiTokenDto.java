/*
 * Carries an API token's fields between the Vaadin web layer and the rest of the code as a mutable
 * bean with plain getters and setters. Equality and hash code rest on identity alone, so two
 * instances with the same identity but a different token text or description compare equal.
 */
package net.dravevan._new.application.api_token.adapter.web.vaadin.dto;

import java.util.Objects;

import lombok.EqualsAndHashCode;

import net.dravevan.common.lang.Identity;

/**
 * DTO class for API token
 */
@EqualsAndHashCode(of = "identity")
public final class ApiTokenDto {

    /**
     * This is the only field used by equals and hashCode, so all instances whose identity is null
     * compare equal to each other.
     */
    private Identity identity;
    private Long createTime;
    private String token;
    private String description;
    private boolean allowAccessToCredentials;

    /**
     * A null token is reported as 0 characters long rather than failing.
     */
    @Override
    public String toString() {
        // the token itself is not printed, only its length
        return "ApiTokenModel{" +
                "identity=" + identity +
                ", createTime=" + createTime +
                ", token='" + (Objects.isNull(token) ? 0 :token.length()) + " characters long'" + '\'' +
                ", description='" + description + '\'' +
                ", allowAccessToCredentials=" + allowAccessToCredentials +
                '}';
    }

    public Identity getIdentity() {
        return identity;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public String getToken() {
        return token;
    }

    public String getDescription() {
        return description;
    }

    public boolean isAllowAccessToCredentials() {
        return allowAccessToCredentials;
    }

    public void setIdentity(final Identity identity) {
        this.identity = identity;
    }

    public void setCreateTime(final Long createTime) {
        this.createTime = createTime;
    }

    public void setToken(final String token) {
        this.token = token;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setAllowAccessToCredentials(final boolean allowAccessToCredentials) {
        this.allowAccessToCredentials = allowAccessToCredentials;
    }
}
