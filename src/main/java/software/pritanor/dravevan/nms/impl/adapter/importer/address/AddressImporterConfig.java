/*
 * Holds the raw address list and the zone that AddressImporter assigns to every parsed address.
 * Lombok's generated checks reject null arguments, and Assert.hasText throws
 * IllegalArgumentException for blank text; text made only of separators, such as ",;", still
 * passes.
 */
package software.pritanor.dravevan.nms.impl.adapter.importer.address;

import lombok.Getter;
import lombok.NonNull;

import org.springframework.util.Assert;

/**
 * Configuration object for {@link AddressImporter}.
 *
 */
@Getter
public class AddressImporterConfig {

    private final String addressString;
    private final Long defaultZoneId;

    public AddressImporterConfig(@NonNull String addressString, @NonNull Long defaultZoneId) {
        Assert.hasText(addressString, "Address string must not be null and must contain at least one non-whitespace character.");

        this.addressString = addressString;
        this.defaultZoneId = defaultZoneId;
    }
}
