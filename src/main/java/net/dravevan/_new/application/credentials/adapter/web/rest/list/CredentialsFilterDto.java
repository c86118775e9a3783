/*
 * Holds optional username, password and description filter lists for listing credentials.
 */
package net.dravevan._new.application.credentials.adapter.web.rest.list;

import java.util.List;

import lombok.Data;

@Data
public final class CredentialsFilterDto {
    private List<String> usernames;
    private List<String> passwords;
    private List<String> descriptions;

    // password values are masked, this is logged
    @Override
    public String toString() {
        // A null list prints as null, and any other list, even an empty one, prints as "[hidden]".
        return "CredentialsFilterDto{usernames=" + usernames + ", passwords=" + (passwords == null ? null : "[hidden]")
                + ", descriptions=" + descriptions + '}';
    }
}
