package net.dravevan.service.device.dto.info;

import java.util.Collections;
import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;

import software.pritanor.core_api.shared.ConnectorType;

/**
 * Class representing a connection to a device by a specified {@link ConnectorType}.
 * <p>
 * Connection may be disabled, not discovered yet, not available or available.
 *
 * @see ConnectionState
 * @see ConnectorType
 */
@Value
@EqualsAndHashCode
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DeviceConnection {

    /**
     * The constructor is private, so the factories below are the only way to build one. Null state
     * or type throws NullPointerException.
     */
    @NonNull ConnectionState state;
    @NonNull ConnectorType type;
    /**
     * -1 in every state except AVAILABLE. available() passes its port through unchecked.
     */
    int port;
    Set<Credential> credential;
    CliModeChangePassword enablePassword;
    CliModeChangePassword configurePassword;

    /**
     * Disabled connector
     *
     * @param type type of the connector (SSH, Telnet, etc)
     * @return disabled connection type
     */
    public static DeviceConnection disabled(@NonNull final ConnectorType type) {
        // An empty set rather than null keeps credential non-null for every state. Both passwords
        // stay null.
        return new DeviceConnection(ConnectionState.DISABLED, type, -1, Collections.emptySet(), null, null);
    }

    /**
     * Not discovered connection.
     *
     * @param type type of the connector (SSH, Telnet, etc)
     * @return not discovered connection type
     */
    public static DeviceConnection notDiscovered(@NonNull final ConnectorType type) {
        return new DeviceConnection(ConnectionState.NOT_DISCOVERED, type, -1, Collections.emptySet(), null, null);
    }

    /**
     * Not available connection type.
     *
     * @param type type of the connector (SSH, Telnet, etc)
     * @return not available connection type
     */
    public static DeviceConnection notAvailable(@NonNull final ConnectorType type) {
        return new DeviceConnection(ConnectionState.NOT_AVAILABLE, type, -1, Collections.emptySet(), null, null);
    }

    /**
     * Available connection type.
     *
     * @param type              type of the connector (SSH, Telnet, etc)
     * @param port              port to reach the connection type
     * @param credentials       credentials used for this connection type
     * @param enablePassword    enable password used for this connection type
     * @param configurePassword configuration mode password used for this connection type
     * @return available connection type
     */
    public static DeviceConnection available(@NonNull final ConnectorType type,
                                             final int port,
                                             @NonNull final Set<Credential> credentials,
                                             final CliModeChangePassword enablePassword,
                                             final CliModeChangePassword configurePassword) {
        // The credentials set is stored as given, not copied. Either password may be null here
        // too.
        return new DeviceConnection(ConnectionState.AVAILABLE, type, port, credentials, enablePassword, configurePassword);
    }

}
