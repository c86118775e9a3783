package net.dravevan.service.device.dto.info;

import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

/**
 * What the device info widget shows of one device: its data, the credentials and passwords bound to it and its
 * connections.
 */
@Builder
@Getter
@ToString
public class DeviceInfo {

    private final Long deviceId;
    private final Long createTime;
    private final String address;
    private final String description;
    private final String schedule;
    private final String owner;
    private final Credential boundCredentials;
    private final CliModeChangePassword boundEnablePassword;
    private final CliModeChangePassword boundConfigurePassword;
    /**
     * Epoch seconds of the last successful backup, -1 when there is none.
     */
    private final long lastSuccessfulBackup;
    private final Set<DeviceConnection> connections;

    /**
     * @return true when the credentials with the given id are bound to the device or used by one of its connections
     */
    public boolean containsDeviceCredentials(final Long credentialsId) {
        final Stream<Credential> used = connections == null ? Stream.empty()
                : connections.stream().filter(c -> c.getCredential() != null).flatMap(c -> c.getCredential().stream());

        return Stream.concat(Stream.ofNullable(boundCredentials), used)
                .anyMatch(c -> Objects.equals(c.getId(), credentialsId));
    }

    /**
     * @return true when the enable or configure password with the given id is bound to the device or used by one of
     * its connections
     */
    public boolean containsCliModeChangePassword(final Long passwordId) {
        final Stream<CliModeChangePassword> used = connections == null ? Stream.empty()
                : connections.stream().flatMap(c -> Stream.of(c.getEnablePassword(), c.getConfigurePassword()));

        return Stream.concat(Stream.of(boundEnablePassword, boundConfigurePassword), used)
                .anyMatch(p -> p != null && Objects.equals(p.getId(), passwordId));
    }
}
