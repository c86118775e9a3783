/*
 * Wraps one page of credentials and its paginator as a list response.
 */
package net.dravevan._new.application.credentials.adapter.web.rest.list;

import java.util.Arrays;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import net.dravevan._new.application.credentials.adapter.web.rest.get.CredentialDto;
import net.dravevan._new.infrastructure.rest.v2.data.api.Paginator;

@NoArgsConstructor
@AllArgsConstructor
@Getter
public final class CredentialsListDto {
    private @NonNull List<CredentialDto> credentials;
    private @NonNull Paginator paginator;

    @Override
    public String toString() {
        // Each element is printed through CredentialDto's own toString, and the paginator through
        // Paginator's toString.
        return "CredentialsListDto{credentials=" + Arrays.toString(credentials.toArray()) + ", paginator=" + paginator
                + '}';
    }
}
