package software.pritanor.dravevan.nms.spi.use_case.sync;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan.common.lang.Identity;

/**
 * This class represents an import command for a sync that imports devices from an address list.
 *
 * @see SyncUseCase
 */
@Builder
@EqualsAndHashCode
@Getter
public final class AddressListImportCommand {

    /**
     * Device host address list.
     */
    @NonNull
    private final String addressList;
    /**
     * ID of the zone that will be assigned to the imported devices.
     */
    @NonNull
    private final Long zoneId;
    /**
     * Identity object of the Account of which behalf this command should be executed.
     */
    @NonNull
    private final Identity accountIdentity;

    /**
     * Written by hand instead of generated, this prints the whole address list, so log lines grow
     * with the list's length.
     */
    @Override
    public String toString() {
        // No field is null here: build() throws NullPointerException when addressList, zoneId or
        // accountIdentity is missing.
        return "AddressListImportCommand{addressList='" + addressList + '\''
                + "zoneId='" + zoneId + '\''
                + "accountIdentity='" + accountIdentity + '\''
                + '}';
    }

}
