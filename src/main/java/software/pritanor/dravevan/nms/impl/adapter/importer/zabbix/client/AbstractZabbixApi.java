/*
 * Base for Zabbix API clients that run requests over one shared HTTP client and turn the responses
 * into groups, hosts and interfaces. Subclasses implement call, and doCall and serialize are
 * helpers for it. doCall checks the HTTP status and the JSON error member before any parsing
 * helper sees the body. Hosts are read first as unbuilt builders keyed by host ID, then one chosen
 * interface per host is read, and doMergeHostAndInterfaces joins them into finished hosts.
 */
package software.pritanor.dravevan.nms.impl.adapter.importer.zabbix.client;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONException;
import com.alibaba.fastjson2.JSONObject;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.lang.NonNull;

import software.pritanor.dravevan.nms.impl.adapter.importer.zabbix.ZabbixImporterException;

abstract class AbstractZabbixApi {

    /**
     * The logger is named after the runtime class, so log lines show the concrete subclass rather
     * than this base class.
     */
    protected final Logger log = LoggerFactory.getLogger(getClass().getName());

    protected static final String JSON_RESULT_PROPERTY_NAME = "result";

    /**
     * HTTP client to be used for all API communication.
     */
    @NonNull
    private final CloseableHttpClient httpClient;

    /**
     * Performs the login to Zabbix with provided credentials and returns the token to be used for authentication.
     *
     * @param requestData to be used for performing the login
     * @return {@link String} representing session token
     * @throws ZabbixImporterException upon any exception - see exception message for details
     */
    protected String doLogin(RequestData requestData) throws ZabbixImporterException {

        final JSONObject jsonObject = this.call(requestData);

        String token = jsonObject.getString(JSON_RESULT_PROPERTY_NAME);

        // A missing, empty or whitespace-only result counts as a failed login; otherwise
        // surrounding whitespace is stripped before the token is returned.
        if (StringUtils.isBlank(token)) {
            throw new ZabbixImporterException("Login to Zabbix failed. Retrieved token is empty");
        }

        return token.trim();
    }

    protected Set<ZabbixGroup> doGetGroups(RequestData requestData) throws ZabbixImporterException {

        final JSONObject response = this.call(requestData);

        // create Zabbix Group object for each retrieved group
        final JSONArray groupArray = response.getJSONArray(JSON_RESULT_PROPERTY_NAME);
        // Each element of the result array becomes a group holding its "groupid" and "name"
        // strings; the set is pre-sized to the array length.
        var zabbixGroups = Sets.<ZabbixGroup>newHashSetWithExpectedSize(groupArray.size());
        for (int i = 0; i < groupArray.size(); i++) {
            String groupId = groupArray.getJSONObject(i).getString("groupid");
            String groupName = groupArray.getJSONObject(i).getString("name");
            zabbixGroups.add(ZabbixGroup.builder().id(groupId).name(groupName).build());
        }

        return zabbixGroups;
    }

    protected Map<String, ZabbixHost.ZabbixHostBuilder> doGetHosts(RequestData requestData) throws ZabbixImporterException {

        final JSONObject hostResponse = this.call(requestData);

        final JSONArray hostJsonArray = hostResponse.getJSONArray(JSON_RESULT_PROPERTY_NAME);

        // Hosts are kept as builders keyed by "hostid" so interface data can be added later; a
        // repeated host ID replaces the earlier builder.
        var hosts = Maps.<String, ZabbixHost.ZabbixHostBuilder>newHashMap();
        for (int i = 0; i < hostJsonArray.size(); i++) {
            var hostId = hostJsonArray.getJSONObject(i).getString("hostid");
            var hostname = hostJsonArray.getJSONObject(i).getString("host");
            var visibleName = hostJsonArray.getJSONObject(i).getString("name");
            // status is read as an Integer and is null when the field is absent; the importer
            // treats null as managed.
            var status = hostJsonArray.getJSONObject(i).getInteger("status");
            ZabbixHost.ZabbixHostBuilder builder = ZabbixHost.builder()
                    .hostname(hostname)
                    .visibleName(visibleName)
                    .status(status);
            hosts.put(hostId, builder);
        }

        return hosts;
    }

    protected Set<JSONObject> doGetHostInterfaces(RequestData requestData) throws ZabbixImporterException {

        final JSONObject interfaceResponse = this.call(requestData);

        final JSONArray interfaceJsonArray = interfaceResponse.getJSONArray(JSON_RESULT_PROPERTY_NAME);

        // Keyed by host ID so at most one interface per host survives; the map's values become the
        // returned set.
        var interfaceMap = Maps.<String, JSONObject>newHashMap();
        for (Object interfaceObject : interfaceJsonArray) {
            var interfaceJsonObject = (JSONObject) interfaceObject;
            log.trace("Processing interface = '{}'", interfaceJsonObject);
            var main = interfaceJsonObject.getString("main");
            // Only interfaces whose "main" is not "0" are kept, and that includes objects with no
            // "main" field at all.
            if (Objects.equals(main, "0")) {
                log.trace("Filtering out non-default interface");
                continue;
            }

            var interfaceType = interfaceJsonObject.getString("type");
            var hostId = interfaceJsonObject.getString("hostid");

            // Order does not matter: host "10" with a type "1" then a type "2" interface keeps
            // type "2", and with type "2" then "1" it still keeps type "2"; among several type "2"
            // interfaces the last one wins.
            if (Objects.equals(interfaceType, "1") ) {
                // type 1 is kept only when no type 2 interface was stored for the host
                interfaceMap.putIfAbsent(hostId, interfaceJsonObject);
            } else if (Objects.equals(interfaceType, "2")) {
                // type 2 always replaces an already stored interface of the host
                interfaceMap.put(hostId, interfaceJsonObject);
            } else {
                // filter out other types
                log.debug("Filtering out interface with type = '{}'", interfaceType);
            }
        }

        return Sets.newHashSet(interfaceMap.values());
    }

    /**
     * Builds one host for each interface whose host ID is in hostMap, taking dns and ip from the
     * interface; hosts without a kept interface are left out of the result.
     */
    protected Set<ZabbixHost> doMergeHostAndInterfaces(Map<String, ZabbixHost.ZabbixHostBuilder> hostMap,
                                                       Set<JSONObject> interfaces) {
        var hosts = Sets.<ZabbixHost>newHashSet();
        for (var interfaceJsonObject : interfaces) {
            var interfaceHostId = interfaceJsonObject.getString("hostid");
            var zabbixHostBuilder = hostMap.get(interfaceHostId);
            if (zabbixHostBuilder == null) {
                log.debug("Filtering out interface cause Host not found with ID = '{}'", interfaceHostId);
                continue;
            }

            var dns = interfaceJsonObject.getString("dns");
            var ip = interfaceJsonObject.getString("ip");

            // The builder from hostMap is changed in place, so after this call hostMap's entries
            // also carry the interface values.
            var zabbixHost = zabbixHostBuilder
                    .dns(dns)
                    .ip(ip)
                    .build();
            hosts.add(zabbixHost);
        }

        return hosts;
    }

    /**
     * fastjson2 serialization errors are rethrown as the checked importer exception, so callers
     * receive them as ZabbixImporterException.
     */
    protected String serialize(RequestData requestData) throws ZabbixImporterException {
        try {
            return JSON.toJSONString(requestData);
        } catch (JSONException e) {
            throw new ZabbixImporterException("JSON serialization failed", e);
        }
    }

    /**
     * Performs the API call for the given request data.
     */
    protected abstract JSONObject call(final RequestData requestData) throws ZabbixImporterException;

    /**
     * Executes the request and returns the parsed JSON body; a non-200 status, an I/O, JSON or
     * argument failure, or an "error" member in the body ends in ZabbixImporterException.
     */
    protected JSONObject doCall(@NonNull final HttpUriRequest request) throws ZabbixImporterException {

        JSONObject responseJsonObject;

        // try-with-resources closes only the response, not the shared client, so the client stays
        // usable for later calls.
        try (CloseableHttpResponse httpResponse = this.httpClient.execute(request)) {

            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // This exception is not one of the caught types, so it leaves the try block unchanged
            // with its status-code message.
            if (statusCode != 200) {
                throw new ZabbixImporterException("Failed to read content of Zabbix response. "
                        + "Response status code = '"
                        + statusCode
                        + "', reason: '"
                        + httpResponse.getStatusLine().getReasonPhrase() + "'.");
            }

            byte[] data = EntityUtils.toByteArray(httpResponse.getEntity());
            responseJsonObject = (JSONObject) JSON.parse(data);

        } catch (IOException | JSONException | IllegalArgumentException e) {
            throw new ZabbixImporterException("Failed to get API version. Reason: " + e.getMessage(), e);
        }

        log.trace("Received response = '{}'", responseJsonObject);

        // check if response contains error and throw exception in that case
        final JSONObject errorObject = responseJsonObject.getJSONObject("error");
        // A body with an "error" object counts as a failure even though the HTTP status was 200;
        // its code, message and data go into the exception text.
        if (errorObject != null) {

            throw new ZabbixImporterException("Zabbix communication failed. Code: '"
                    + errorObject.getString("code") + "', message: '"
                    + errorObject.getString("message") + "', data: '"
                    + errorObject.getString("data") + "'.");
        }

        return responseJsonObject;
    }

    /**
     * Close errors are only logged, so this method never passes an IOException to its caller.
     */
    protected void closeHttpClient() {

        log.trace("Closing HTTP client");

        // shutdown the HTTPClient
        try {
            this.httpClient.close();
        } catch (IOException e) {
            log.debug("Failed to close HTTP client", e);
        }
    }

    protected AbstractZabbixApi(@NonNull final CloseableHttpClient httpClient) {
        if (httpClient == null) {
            throw new NullPointerException("httpClient is marked non-null but is null");
        }
        this.httpClient = httpClient;
    }

}
