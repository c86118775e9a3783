/*
 * Pulls devices from a Zabbix server over its JSON-RPC API and returns them, grouped by target
 * zone, as a NetworkMonitoringSystem. doImport builds the client from the preset's address, logs
 * in, and then runs importDevices once for each sync rule with that rule's group names. The
 * resulting devices go into one map keyed by the rule's target zone id. importDevices resolves
 * group names to ids and fetches the hosts of those groups. It then turns each host's first usable
 * SNMP or Agent interface into a device through AddressResolver and DescriptionResolver. Failures
 * come back as a failed Result.
 */
package net.dravevan._new.application.sync.adapter.importer.zabbix;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import io.github.hengyunabc.zabbix.api.DefaultZabbixApi;
import io.github.hengyunabc.zabbix.api.RequestBuilder;
import io.github.hengyunabc.zabbix.api.ZabbixApi;

import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Result;
import net.dravevan._new.SyncErrorCodes;
import net.dravevan._new.application.sync.adapter.importer.HttpClientFactory;
import net.dravevan._new.application.sync.adapter.importer.Importer;
import net.dravevan._new.application.sync.adapter.importer.ImporterUtils;
import net.dravevan._new.application.sync.domain.preset.NmsAdvancedSettingsModel;
import net.dravevan._new.application.sync.domain.preset.NmsCredentialsModel;
import net.dravevan._new.application.sync.domain.preset.SyncPresetModel;
import net.dravevan._new.application.sync.domain.preset.SyncRuleModel;
import net.dravevan._new.application.sync.domain.sync_operation.NetworkMonitoringSystem;
import net.dravevan._new.application.sync.domain.sync_operation.NmsAddress;
import net.dravevan._new.application.sync.domain.sync_operation.NmsDevice;
import net.dravevan.data.schema.job.sync.ImporterType;
import net.dravevan.service.priv.impl.device.DeviceAddressValidator;

import org.apache.http.impl.client.CloseableHttpClient;

@Slf4j
@RequiredArgsConstructor
public class ZabbixImporter implements Importer {

    @NonNull
    private final SyncPresetModel syncPreset;
    @NonNull
    private final HttpClientFactory httpClientFactory;

    /**
     * Builds the client from the endpoint URL and the HTTP client, and defaults to the
     * DefaultZabbixApi constructor. Because the field is initialised, it is not a constructor
     * argument, and the generated setter rejects null.
     */
    @Setter
    @NonNull
    private BiFunction<String, CloseableHttpClient, DefaultZabbixApi> apiProvider = DefaultZabbixApi::new;

    /**
     * Key that holds the payload in every JSON-RPC response read below.
     */
    private static final String RESULT = "result";

    @Override
    public ImporterType getType() {
        return ImporterType.ZABBIX;
    }

    /**
     * The same address is also the server base URL and the name of the returned system.
     */
    @Override
    public String getUniqueName() {
        return this.syncPreset.getConnectionDetails().getAddress();
    }

    @Override
    public Result<NetworkMonitoringSystem> doImport() {

        log.debug("Started import from Zabbix");

        String serverUrl = syncPreset.getConnectionDetails().getAddress();

        final ZabbixApi zApi;
        try {
            // The JSON-RPC endpoint path is appended to the configured address, and the HTTP
            // client follows the preset's skip-certificate-check flag. A RuntimeException from
            // either step is reported as INVALID_SERVER_URL.
            zApi = apiProvider.apply(serverUrl + "/api_jsonrpc.php", httpClientFactory.apply(syncPreset.getConnectionDetails().isSkipCertCheck()));
        } catch (RuntimeException ex) {
            return Result.failure(net.dravevan.common.lang.Error.error(SyncErrorCodes.INVALID_SERVER_URL, "Invalid server URL"));
        }

        final NmsCredentialsModel credentials = syncPreset.getCredentials();
        // Shared across all rules, this maps zone id to devices and is filled by ImporterUtils
        // once for each rule, in preset order.
        final Map<Long, Set<NmsDevice>> nmsDeviceMap = Maps.newHashMap();

        // Initialised before the try block; destroy in the finally block then releases the client
        // on the success path and on the failure return in the catch.
        zApi.init();
        try {
            boolean loginSuccessful = zApi.login(credentials.getUsername(), credentials.getPassword());
            if (!loginSuccessful) {
                throw new ZabbixImporterException("Login to '" + serverUrl + "' failed");
            }

            for (SyncRuleModel syncRule : syncPreset.getSyncRules()) {
                Set<NmsDevice> importDevices = this.importDevices(zApi, syncRule.getSyncFrom());
                ImporterUtils.addImportedDevicesByMostRecentRule(syncRule.getToZoneId(), nmsDeviceMap, importDevices);
            }

        } catch (ZabbixImporterException | RuntimeException e) {
            final String message;
            // Picks the most specific message: the cause's cause message when present, else the
            // cause's message, else the exception's own. A ZabbixImporterException has no cause,
            // so its own text (the login or missing-group message) is shown.
            if (e.getCause() != null) {
                if (e.getCause().getCause() != null && e.getCause().getCause().getMessage() != null) {
                    message = e.getCause().getCause().getMessage();
                } else {
                    message = e.getCause().getMessage();
                }
            } else {
                message = e.getMessage();
            }
            log.warn("Error during connection to Zabbix", e);
            return Result.failure(net.dravevan.common.lang.Error.error(SyncErrorCodes.FAILED_TO_CONNECT, "Zabbix connection error - " + message));
        } finally {
            zApi.destroy();
        }

        // Counts devices across all zones, for logging only.
        log.debug("Importer returning '{}' addresses", nmsDeviceMap.values().stream().mapToInt(Set::size).sum());
        return Result.success(NetworkMonitoringSystem.newInstance(getUniqueName(), ImporterUtils.transportImportMapToNmsContainersSet(nmsDeviceMap)));
    }

    /**
     * Makes three kinds of lookup. hostgroup.get maps group names to ids, host.get lists the hosts
     * in those groups, and hostinterface.get runs once per host, so a rule covering N hosts makes
     * N + 2 API calls. Each host adds at most one device, and hosts without a usable interface add
     * none.
     */
    @SuppressWarnings("unchecked")
    private Set<NmsDevice> importDevices(ZabbixApi zabbixClient, Set<String> zabbixGroups) throws ZabbixImporterException {
        Set<NmsDevice> nmsDevices = Sets.newHashSet();

        // Get a response containing small amount of data.
        JSONObject filter = new JSONObject();
        filter.put("name", zabbixGroups);
        log.trace("Requesting '{}' groups from Zabbix API.", zabbixGroups.size());
        JSONObject groupsResponse = zabbixClient.call(
                RequestBuilder.newBuilder()
                        .method("hostgroup.get")
                        .paramEntry("filter", filter)
                        .build()
        );

        // Get ids from the response containing small amount of data, to use in the next query.
        JSONArray groups = groupsResponse.getJSONArray(RESULT);
        String[] groupIds = new String[groups.size()];
        // Any mismatch between the requested names and the returned groups fails the whole import.
        // For example, three configured names with only two found throws here.
        if (groups.size() != zabbixGroups.size()) {
            throw new ZabbixImporterException("One or more of configured groups were not found.");
        }

        log.trace("Zabbix API responded with '{}' groups", groups.size());
        for (int i = 0; i < groups.size(); i++) {
            groupIds[i] = groups.getJSONObject(i).getString("groupid");
        }

        // Get a response containing larger amount of data, using required ids.
        log.trace("Requesting hosts from Zabbix API.");
        JSONObject hostResponse = zabbixClient.call(
                RequestBuilder.newBuilder()
                        .method("host.get")
                        .paramEntry("groupids", groupIds)
                        .build()
        );

        JSONArray hosts = hostResponse.getJSONArray(RESULT);
        log.trace("Zabbix API responded with '{}' hosts.", hosts.size());

        for (int i = 0; i < hosts.size(); i++) {
            JSONObject hostJson = hosts.getJSONObject(i);
            String nodeId = hostJson.getString("hostid");

            log.trace("Requesting interfaces for node with ID '{}' from Zabbix API.", nodeId);
            JSONObject interfaceResponse = zabbixClient.call(
                    RequestBuilder.newBuilder()
                            .method("hostinterface.get")
                            .paramEntry("hostids", nodeId)
                            .build()
            );

            for (Object interfaceJson : interfaceResponse.getJSONArray(RESULT)) {
                JSONObject jsonObject = (JSONObject) interfaceJson;
                // SNMP is type 2, Agent is type 1
                if (!jsonObject.get("type").equals("2") && !jsonObject.get("type").equals("1")) {
                    log.trace("Ignoring non-SNMP and non-Agent interfaces of node with ID '{}'", nodeId);
                    continue; // we are only interested in SNMP or Agent interfaces
                }

                String hostname = hostJson.getString("host");
                String visibleName = hostJson.getString("name");
                Integer status = hostJson.getInteger("status");

                String dns = jsonObject.getString("dns");
                String ip = jsonObject.getString("ip");

                final NmsAdvancedSettingsModel advancedSettings = syncPreset.getAdvancedSettings();
                String address = AddressResolver.resolve(advancedSettings.getZabbixAddressPriority(), ip, dns);
                String description = DescriptionResolver.resolve(advancedSettings.getZabbixDescriptionPriority(), visibleName, hostname, dns);
                // A missing status counts as managed.
                boolean managed = status == null || status != 1; // status 1 is unmonitored

                // An empty resolved address means this interface gave nothing usable under the
                // chosen priority, so the host's next interface is tried.
                if (!address.equals("")) {
                    // The device is kept even when its address fails validation, and the validity
                    // flag travels with the address.
                    nmsDevices.add(NmsDevice.newInstance(
                            null,
                            NmsAddress.newInstance(address, DeviceAddressValidator.isValid(address)),
                            description,
                            managed
                    ));

                    break; // once a suitable interface is found, the remaining interfaces of the host are skipped
                }
            }
        }

        return nmsDevices;
    }

    /**
     * Checked exception raised only inside this class and caught in doImport, where its message
     * becomes the failure text.
     */
    private static class ZabbixImporterException extends Exception {

        private static final long serialVersionUID = -5887787273154780111L;

        ZabbixImporterException(String message) {
            super(message);
        }

    }
}
