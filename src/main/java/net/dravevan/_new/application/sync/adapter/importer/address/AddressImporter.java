/*
 * Turns a free-text list of addresses into a network monitoring system snapshot. doImport splits
 * the configured string into trimmed, non-empty entries and wraps each one as a device whose
 * address carries the DeviceAddressValidator result. Every device goes into one container keyed by
 * the configured default zone id. The import never fails; invalid addresses are kept and only
 * flagged.
 */
package net.dravevan._new.application.sync.adapter.importer.address;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Set;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Result;
import net.dravevan._new.application.sync.adapter.importer.Importer;
import net.dravevan._new.application.sync.domain.sync_operation.NetworkMonitoringSystem;
import net.dravevan._new.application.sync.domain.sync_operation.NmsAddress;
import net.dravevan._new.application.sync.domain.sync_operation.NmsContainer;
import net.dravevan._new.application.sync.domain.sync_operation.NmsDevice;
import net.dravevan.data.schema.job.sync.ImporterType;
import net.dravevan.service.priv.impl.device.DeviceAddressValidator;

@Slf4j
public class AddressImporter implements Importer {
    /**
     * Character class matching one newline, comma or semicolon, so "a,,b" splits into "a", "" and
     * "b"; the empty pieces are dropped in doImport.
     */
    private static final String SEPARATOR_REGEX = "[\\n,;]";
    
    @NonNull
    private final AddressImporterConfig config;
    
    @Override
    public ImporterType getType() {
        return ImporterType.ADDRESS_LIST;
    }
    
    @Override
    public String getUniqueName() {
        return "";
    }
    
    @Override
    public Result<NetworkMonitoringSystem> doImport() {
        var addressList = config.getAddressString().trim();
        
        log.debug("Started import from provided address list '{}'", addressList);
        
        // Java's split already drops trailing empty pieces, and the trim-then-filter step removes
        // leading or inner blanks: " a ; ;b" is trimmed to "a ; ;b", split into "a ", " " and "b",
        // and yields only "a" and "b".
        var addresses = Arrays.stream(addressList.split(SEPARATOR_REGEX))
                .map(String::trim)
                .filter(a -> !a.isEmpty())
                .toArray(String[]::new);
        
        // Sized for the number of entries, which is an upper bound on the set's final size.
        Set<NmsDevice> importDevices = Sets.newHashSetWithExpectedSize(addresses.length);
        
        for (String address : addresses) {
            importDevices.add(NmsDevice.newInstance(
                    null,
                    NmsAddress.newInstance(
                            address,
                            DeviceAddressValidator.isValid(address)
                    ),
                    null,
                    true)
            );
        }
        
        Set<NmsContainer> containers = Sets.newHashSetWithExpectedSize(1);
        var zoneId = config.getDefaultZoneId();
        
        containers.add(NmsContainer.newInstance(zoneId, importDevices));
        
        log.debug("Importer returning '{}' addresses", importDevices.size());
        
        return Result.success(NetworkMonitoringSystem.newInstance(getUniqueName(), containers));
    }

    public AddressImporter(@NonNull final AddressImporterConfig config) {
        if (config == null) {
            throw new NullPointerException("config is marked non-null but is null");
        }
        this.config = config;
    }
}
