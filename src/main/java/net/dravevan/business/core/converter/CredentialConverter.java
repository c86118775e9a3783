/*
 * Copies a stored device credential field by field into an API credential.
 */
package net.dravevan.business.core.converter;

import net.dravevan.data.schema.credentials.DeviceCredentialEntity;

import org.springframework.core.convert.converter.Converter;

import software.pritanor.core_api.data.Credential;

public class CredentialConverter implements Converter<DeviceCredentialEntity, Credential> {
    @Override
    public Credential convert(DeviceCredentialEntity source) {

        // The four fields are copied as they are, nulls included, and the credential type is not
        // carried over.
        final Credential credential = new Credential();

        credential.setId(source.getId());
        credential.setUsername(source.getUsername());
        credential.setPassword(source.getPassword());
        credential.setSshKey(source.getSshKey());

        return credential;
    }
}
