/*
 * Immutable command carrying an address list to import, the target zone and the acting principal.
 * Lombok's @NonNull makes construction reject null for all three.
 */
package net.dravevan._new.application.sync.use_case.command;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import net.dravevan._new.application.Principal;

@Builder
@Value
public class AddressListImportCommand {

    @NonNull
    private String addressList;
    @NonNull
    private Long zoneId;
    @NonNull
    private Principal principal;

    @Override
    public String toString() {
        // Prints the full address list, so the string grows with the input.
        return "AddressListImportCommand{addressList='" + addressList + '\''
                + "zoneId='" + zoneId + '\''
                + "principal='" + principal + '\''
                + '}';
    }
}
