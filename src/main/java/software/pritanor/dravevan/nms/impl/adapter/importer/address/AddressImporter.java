/*
 * Turns a free-text list of device addresses into an import result with a single zone. doImport
 * splits the configured string on newlines, commas and semicolons, trims each piece and drops
 * empty ones. It wraps each remaining address in a managed NmsDevice and puts them all into one
 * NmsContainer for the configured default zone. Its only result is a success: input that yields no
 * addresses still produces a container with an empty device set.
 */
package software.pritanor.dravevan.nms.impl.adapter.importer.address;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.DeviceAddressValidator;
import net.dravevan.common.lang.Result;
import net.dravevan.data.schema.job.sync.ImporterType;

import software.pritanor.dravevan.nms.impl.adapter.importer.Importer;
import software.pritanor.dravevan.nms.impl.sync_operation.NetworkMonitoringSystem;
import software.pritanor.dravevan.nms.impl.sync_operation.NmsAddress;
import software.pritanor.dravevan.nms.impl.sync_operation.NmsContainer;
import software.pritanor.dravevan.nms.impl.sync_operation.NmsDevice;

/**
 * Importer implementation responsible for importing a list of addresses.
 * Imported devices are set as managed and placed into the configured default zone.
 *
 */
@Slf4j
@RequiredArgsConstructor
public class AddressImporter implements Importer {

    /**
     * A character class, so any single newline, comma or semicolon separates two entries, and
     * mixed separators in one string work.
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
        // Remove leading and trailing whitespace
        String addressList = this.config.getAddressString().trim();

        log.debug("Started import from provided address list '{}'", addressList);

        String[] addresses = Arrays.stream(addressList.split(SEPARATOR_REGEX))
                .map(String::trim)
                .filter(address -> !address.isEmpty())
                .toArray(String[]::new);

        Set<NmsDevice> importDevices = Sets.newHashSetWithExpectedSize(addresses.length);
        for (String address : addresses) {
            // Invalid addresses are still imported. The validator's verdict travels with the
            // address inside NmsAddress, so the entry is kept.
            importDevices.add(
                    NmsDevice.newInstance(null,
                            NmsAddress.newInstance(address, DeviceAddressValidator.isValid(address)),
                            null, // no description
                            true
                    ));
        }

        Set<NmsContainer> containers = Sets.newHashSetWithExpectedSize(1);
        Long zoneId = config.getDefaultZoneId();
        containers.add(NmsContainer.newInstance(zoneId, importDevices));

        log.debug("Importer returning '{}' addresses", importDevices.size());
        return Result.success(NetworkMonitoringSystem.newInstance(this.getUniqueName(), containers));
    }
}
