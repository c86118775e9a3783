/*
 * Turns a stored device connection into an API connection. It delegates the port to PortConverter
 * and the login credential to CredentialConverter. The enable and configure mode change passwords
 * are resolved through one private helper, and the helper picks where each password comes from
 * based on its auth method.
 */
package net.dravevan.business.core.converter;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.data.schema.credentials.CliModeChangePasswordEntity;
import net.dravevan.data.schema.credentials.CredentialsType;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.data.schema.device.DeviceConnectionEntity;

import org.springframework.core.convert.converter.Converter;

import software.pritanor.core_api.data.Connection;
import software.pritanor.core_api.shared.CliModeChangeAuthMethod;
import software.pritanor.core_api.shared.CliModeChangePassword;

@RequiredArgsConstructor
public class ConnectionConverter implements Converter<DeviceConnectionEntity, Connection> {

    @NonNull
    private final PortConverter portConverter;

    @NonNull
    private final CredentialConverter credentialConverter;

    @Override
    public Connection convert(DeviceConnectionEntity source) {
        final Connection connection = new Connection();
        // Only the connector type is copied from the connector config, and that config must be
        // non-null.
        connection.setConnectorType(source.getConnectorConfig().getType());
        connection.setPort(this.portConverter.convert(source.getPort()));
        connection.setCredentials(this.credentialConverter.convert(source.getDeviceCredential()));

        // Both mode change passwords receive the same device credential, which serves as the
        // source for LOGIN_PASSWORD.
        final CliModeChangePassword enPassword = this.convert(source.getEnablePassword(), source.getEnableModeChangeAuthMethod(), source.getDeviceCredential());
        connection.setEnablePassword(enPassword);

        final CliModeChangePassword confPassword = this.convert(source.getConfigurePassword(), source.getConfigureModeChangeAuthMethod(), source.getDeviceCredential());
        connection.setConfigurePassword(confPassword);

        return connection;
    }

    /**
     * A null auth method yields null, while any non-null method yields an object holding only a
     * password and no id. For example, LOGIN_PASSWORD with a USERNAME_SSH credential throws, but
     * with a password-based credential it copies that login password.
     */
    private CliModeChangePassword convert(CliModeChangePasswordEntity password, CliModeChangeAuthMethod authMethod, DeviceCredentialEntity deviceCredential) {
        CliModeChangePassword modeChangePassword = null;
        if (authMethod != null) {
            modeChangePassword = new CliModeChangePassword();

            switch (authMethod) {
                case NONE:
                    // NONE still returns an object, just with no password set.
                    break;
                case EMPTY_PASSWORD:
                    // EMPTY_PASSWORD is sent as an explicit empty string, not as a missing value.
                    modeChangePassword.setPassword("");
                    break;
                case LOGIN_PASSWORD:
                    // SSH-key and username-only credentials carry no login password to reuse, so
                    // they are rejected.
                    if (deviceCredential.getType() == CredentialsType.USERNAME_SSH || deviceCredential.getType() == CredentialsType.USERNAME_ONLY) {
                        throw new IllegalArgumentException("Cannot use non-password based credentials for mode change password");
                    }
                    modeChangePassword.setPassword(deviceCredential.getPassword());
                    break;
                case MODE_CHANGE_PASSWORD:
                    // Here the password entity must be non-null, because the other cases ignore
                    // it.
                    modeChangePassword.setPassword(password.getPassword());
                    break;
                // Reached only by enum constants that this switch does not list.
                default:
                    throw new UnsupportedOperationException("Unsupported operation for value: " + authMethod);
            }
        }
        return modeChangePassword;
    }
}
