package software.pritanor.dravevan.nms.impl.adapter.importer.zabbix;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.common.DeviceAddressValidator;
import net.dravevan.common.lang.Result;
import net.dravevan.data.schema.job.sync.ImporterType;
import net.dravevan.data.schema.job.sync.zabbix.ZabbixAddressPriority;
import net.dravevan.data.schema.job.sync.zabbix.ZabbixDescriptionPriority;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.dravevan.nms.impl.SyncErrorCodes;
import software.pritanor.dravevan.nms.impl.adapter.importer.Importer;
import software.pritanor.dravevan.nms.impl.adapter.importer.ImporterUtils;
import software.pritanor.dravevan.nms.impl.adapter.importer.zabbix.client.ZabbixApi;
import software.pritanor.dravevan.nms.impl.adapter.importer.zabbix.client.ZabbixApiManager;
import software.pritanor.dravevan.nms.impl.adapter.importer.zabbix.client.ZabbixGroup;
import software.pritanor.dravevan.nms.impl.adapter.importer.zabbix.client.ZabbixHost;
import software.pritanor.dravevan.nms.impl.sync_operation.NetworkMonitoringSystem;
import software.pritanor.dravevan.nms.impl.sync_operation.NmsAddress;
import software.pritanor.dravevan.nms.impl.sync_operation.NmsDevice;
import software.pritanor.dravevan.nms.spi.domain.NmsCredentialsModel;
import software.pritanor.dravevan.nms.spi.domain.SyncPresetModel;
import software.pritanor.dravevan.nms.spi.domain.SyncRuleModel;

import static net.dravevan.common.lang.Error.error;

/**
 * {@link Importer} implementation supporting the import from Zabbix repository.
 *
 * @see Importer
 */
@RequiredArgsConstructor
public class ZabbixImporter implements Importer {

    private static final Logger log = LoggerFactory.getLogger(ZabbixImporter.class);

    /**
     * Synchronization preset used to determine what to import and how.
     */
    @NonNull
    private final SyncPresetModel syncPreset;

    /**
     * {@link ZabbixApiManager} used to create a Zabbix API client.
     */
    @NonNull
    private final ZabbixApiManager zabbixApiManager;

    @Override
    public ImporterType getType() {
        // return the Zabbix importer type
        return ImporterType.ZABBIX;
    }

    /**
     * The server address also becomes the name of the NetworkMonitoringSystem returned by
     * doImport.
     */
    @Override
    public String getUniqueName() {
        // return the server URL only as unique name
        return this.syncPreset.getConnectionDetails().getAddress();
    }

    /**
     * Steps run in order: create client, login, resolve each rule's group names to IDs, then fetch
     * hosts per rule. Every API failure returns a failure Result instead of throwing. Logout runs
     * on every path once the client is created.
     */
    @Override
    public Result<NetworkMonitoringSystem> doImport() {

        log.debug("Started import from Zabbix using = '{}'", this.syncPreset);

        // create an API client using URL
        ZabbixApi apiClient;
        try {
            apiClient = this.zabbixApiManager.getApiClient(this.syncPreset.getConnectionDetails().getAddress(),
                    this.syncPreset.getConnectionDetails().isSkipCertCheck());
        } catch (URISyntaxException | MalformedURLException e) {

            log.debug("Failed to create API client", e);

            // Only URL syntax problems map to INVALID_SERVER_URL. Other client creation failures
            // map to FAILED_TO_CONNECT with the exception message.
            return Result.failure(error(SyncErrorCodes.INVALID_SERVER_URL, "Invalid server URL"));

        } catch (ZabbixImporterException e) {
            log.debug("Failed to create API client", e);

            return Result.failure(error(SyncErrorCodes.FAILED_TO_CONNECT, e.getMessage()));
        }

        // login using the user credentials
        final NmsCredentialsModel credentials = this.syncPreset.getCredentials();

        try {
            apiClient.login(credentials.getUsername(), credentials.getPassword());
        } catch (ZabbixImporterException e) {
            log.debug("Failed to login to Zabbix", e);
            apiClient.logout();

            // The cause is only logged. The returned error always carries the fixed text.
            return Result.failure(error(SyncErrorCodes.UNAUTHORIZED, "Login failed"));
        }

        // Zabbix API needs group ID to be used as filter and for that we need to know which rules use which groups
        // so for each sync rule create a set of group IDs and save it into map which will be processed later
        final Map<SyncRuleModel, Set<String>> groupIdMap = Maps.newHashMap();
        // Missing names from all rules are collected, so a single error lists every unknown group
        // instead of only the first.
        final Set<String> missingGroupNames = Sets.newHashSet();
        final Map<Long, Set<NmsDevice>> nmsDeviceMap = Maps.newHashMap();

        try {
            for (SyncRuleModel syncRule : this.syncPreset.getSyncRules()) {

                final Set<ZabbixGroup> zabbixGroups;
                try {
                    zabbixGroups = apiClient.getGroups(syncRule.getSyncFrom());
                } catch (ZabbixImporterException e) {
                    log.debug("Failed to get groups", e);

                    return Result.failure(error(SyncErrorCodes.FAILED_TO_CONNECT, e.getMessage()));
                }

                // Only counts are compared, one group expected per requested name. A rule with a
                // shortfall is left out of groupIdMap and its missing names are recorded. For
                // example, syncFrom {A,B,C} with found {A,C} records "B".
                if (syncRule.getSyncFrom().size() == zabbixGroups.size()) {
                    final Set<String> zabbixGroupIds = zabbixGroups.stream()
                            .map(ZabbixGroup::getId)
                            .collect(Collectors.toSet());
                    groupIdMap.put(syncRule, zabbixGroupIds);
                } else {
                    var zabbixGroupNames = zabbixGroups.stream()
                            .map(ZabbixGroup::getName)
                            .collect(Collectors.toSet());
                    final Sets.SetView<String> missingSyncRuleGroups = Sets.difference(syncRule.getSyncFrom(), zabbixGroupNames);
                    missingGroupNames.addAll(missingSyncRuleGroups);
                }
            }

            // One unknown group fails the whole import before any host is fetched.
            if (!missingGroupNames.isEmpty()) {
                final String errorMessage = "Zabbix group(s) not found: " + String.join(",", missingGroupNames);
                return Result.failure(error(SyncErrorCodes.FAILED_TO_CONNECT, errorMessage));
            }

            final ZabbixAddressPriority zabbixAddressPriority = this.syncPreset.getAdvancedSettings().getZabbixAddressPriority();
            final ZabbixDescriptionPriority zabbixDescriptionPriority = this.syncPreset.getAdvancedSettings().getZabbixDescriptionPriority();
            // for each Sync Rule fetch Zabbix hosts and convert them to NMS addresses with device name
            for (Map.Entry<SyncRuleModel, Set<String>> entry : groupIdMap.entrySet()) {

                // Rules are visited in HashMap order, not in the preset's rule order.
                final SyncRuleModel syncRuleModel = entry.getKey();
                final Set<String> zabbixGroupIds = entry.getValue();

                final Set<ZabbixHost> zabbixHosts;

                try {
                    zabbixHosts = apiClient.getHosts(zabbixGroupIds);
                } catch (ZabbixImporterException e) {
                    log.debug("Failed to get hosts", e);

                    return Result.failure(error(SyncErrorCodes.FAILED_TO_CONNECT, e.getMessage()));
                }

                final Set<NmsDevice> nmsDevices = Sets.newHashSet();

                for (ZabbixHost zabbixHost : zabbixHosts) {
                    // Convert Zabbix Host object to NMS Address and save it to the Set upper cycle will add it to import map
                    // address and description are resolved according to the configured priorities

                    final String address = AddressResolver.resolve(zabbixAddressPriority, zabbixHost.getIp(), zabbixHost.getDns());
                    // Description may be null when all name fields are empty. A host with null
                    // status counts as managed.
                    final String description = DescriptionResolver.resolve(zabbixDescriptionPriority,
                            zabbixHost.getVisibleName(), zabbixHost.getHostname(), zabbixHost.getDns());
                    // if host status = 1 -> it is disabled and this corresponds to unmanaged device
                    boolean managed = zabbixHost.getStatus() == null || zabbixHost.getStatus() != 1;

                    // Hosts with neither IP nor DNS are skipped. An empty description does not
                    // skip a host.
                    if (StringUtils.isEmpty(address)) {
                        log.debug("Skipping empty address for host = '{}'", zabbixHost);
                        continue;
                    }

                    // The validity flag is stored with the address. Invalid addresses are still
                    // imported.
                    final NmsDevice nmsDevice = NmsDevice.newInstance(null,
                            NmsAddress.newInstance(address, DeviceAddressValidator.isValid(address)),
                            description,
                            managed);
                    nmsDevices.add(nmsDevice);
                }

                // add all imported devices corresponding to sync rule to import map together with zone ID from the rule
                ImporterUtils.addImportedDevicesByMostRecentRule(syncRuleModel.getToZoneId(),
                        nmsDeviceMap,
                        nmsDevices);
            }
        } finally {
            // logout in any case so the sessions are correctly terminated and closed
            apiClient.logout();
        }

        // The count sums device sets across all zone IDs.
        log.debug("Returning = '{}' NMS device(s)", nmsDeviceMap.values().stream().mapToInt(Set::size).sum());
        log.trace("Device(s) = '{}'", nmsDeviceMap.values());

        return Result.success(
                NetworkMonitoringSystem.newInstance(
                        getUniqueName(),
                        ImporterUtils.transportImportMapToNmsContainersSet(nmsDeviceMap)
                )
        );
    }
}
