/*
 * Immutable connection details for an NMS: an id, an address, an optional port and a
 * certificate-check flag. Three public builder overloads fix which fields are given: a URL alone,
 * a URL with a skip-cert flag, or an address with a port. The raw Lombok builder is
 * internalBuilder, and the constructor is package-private.
 */
package net.dravevan._new.application.sync.use_case.command;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
@Getter
@Builder(builderClassName = "NmsConnectionDetailsBuilder", builderMethodName = "internalBuilder")
public final class NmsConnectionDetails {

    public static NmsConnectionDetailsBuilder builder(@NonNull String url) {
        return internalBuilder()
                .address(url);
    }

    /**
     * The Boolean is unboxed into the primitive field. The other overloads leave skipCertCheck
     * false.
     */
    public static NmsConnectionDetailsBuilder builder(@NonNull String url, @NonNull Boolean skipCertCheck) {
        return internalBuilder()
                .address(url)
                .skipCertCheck(skipCertCheck);
    }

    /**
     * This overload stores the host in the same field the URL overloads use, so address holds a
     * URL or a host depending on which overload built it. port stays null for the URL overloads.
     */
    public static NmsConnectionDetailsBuilder builder(@NonNull String address, @NonNull Integer port) {
        return internalBuilder()
                .address(address)
                .port(port);
    }

    private final Long id;
    private final String address;
    private final Integer port;
    private final boolean skipCertCheck;

    @Override
    public String toString() {
        return "NmsConnectionDetails{id=" + id
                + ", address='" + address + '\''
                + ", port=" + port
                + ", skipCertCheck=" + skipCertCheck
                + '}';
    }
}
