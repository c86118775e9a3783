/*
 * Builds a new API mode change password from a stored entity by copying its id and password.
 */
package net.dravevan.business.core.converter;

import net.dravevan.data.schema.credentials.CliModeChangePasswordEntity;

import org.springframework.core.convert.converter.Converter;

import software.pritanor.core_api.shared.CliModeChangePassword;

public class CliModeChangeConverter implements Converter<CliModeChangePasswordEntity, CliModeChangePassword> {

    @Override
    public CliModeChangePassword convert(CliModeChangePasswordEntity source) {
        // Always returns a fresh object, so changes to it never reach the source entity.
        final CliModeChangePassword cliModeChangePassword = new CliModeChangePassword();
        cliModeChangePassword.setId(source.getId());
        cliModeChangePassword.setPassword(source.getPassword());

        return cliModeChangePassword;
    }
}
