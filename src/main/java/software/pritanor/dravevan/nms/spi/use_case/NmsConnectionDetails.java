/*
 * Immutable NMS connection target made of an address, an optional port and a certificate-check
 * flag. Each of the three builder overloads requires the address.
 */
package software.pritanor.dravevan.nms.spi.use_case;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

@Getter
@Builder(builderClassName = "NmsConnectionDetailsBuilder", builderMethodName = "internalBuilder")
public final class NmsConnectionDetails {

    private final Long id;

    private final String address;

    /**
     * Null unless the address-and-port overload is used or port is set on the builder afterwards.
     */
    private final Integer port;

    /**
     * Primitive field, so it is false unless the address-and-flag overload is used or the flag is
     * set explicitly.
     */
    private final boolean skipCertCheck;

    public static NmsConnectionDetailsBuilder builder(@NonNull String url) {
        return internalBuilder().address(url);
    }

    public static NmsConnectionDetailsBuilder builder(@NonNull String url, @NonNull Boolean skipCertCheck) {
        return internalBuilder().address(url).skipCertCheck(skipCertCheck);
    }

    public static NmsConnectionDetailsBuilder builder(@NonNull String address, @NonNull Integer port) {
        return internalBuilder().address(address).port(port);
    }

    @Override
    public String toString() {
        return "NmsConnectionDetails{id=" + id + ", address='" + address + '\'' + ", port=" + port
                + ", skipCertCheck=" + skipCertCheck + '}';
    }
}
