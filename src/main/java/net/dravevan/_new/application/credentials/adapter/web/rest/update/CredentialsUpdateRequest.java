package net.dravevan._new.application.credentials.adapter.web.rest.update;

import lombok.Data;

/**
 * Body of a credentials update request; the class-level constraint checks it.
 */
@Data
@CredentialsUpdateRequestConstraint
public final class CredentialsUpdateRequest {

    private String description;

    @Override
    public String toString() {
        return "CredentialsUpdateRequest{" +
                "description='" + description + '\'' +
                '}';
    }
}
