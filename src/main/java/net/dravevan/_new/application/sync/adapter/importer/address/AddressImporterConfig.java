/*
 * Immutable holder of the raw address list and the zone id that AddressImporter assigns to its
 * single container.
 */
package net.dravevan._new.application.sync.adapter.importer.address;

import lombok.NonNull;

import org.springframework.util.Assert;

public class AddressImporterConfig {
    private final String addressString;
    private final Long defaultZoneId;
    
    public AddressImporterConfig(@NonNull String addressString, @NonNull Long defaultZoneId) {
        // Null, empty or whitespace-only input fails construction, so the importer always has text
        // to split.
        Assert.hasText(addressString, "Address string must not be null and must contain at least one " +
                "non-whitespace character.");
        
        this.addressString = addressString;
        this.defaultZoneId = defaultZoneId;
    }
    
    public String getAddressString() {
        return addressString;
    }
    
    public Long getDefaultZoneId() {
        return defaultZoneId;
    }
}
