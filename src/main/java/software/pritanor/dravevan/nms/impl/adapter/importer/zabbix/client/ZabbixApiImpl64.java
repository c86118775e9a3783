package software.pritanor.dravevan.nms.impl.adapter.importer.zabbix.client;

import com.alibaba.fastjson2.JSONObject;
import com.github.zafarkhaja.semver.Version;

import java.net.URI;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHeaders;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.springframework.lang.NonNull;

import software.pritanor.dravevan.nms.impl.adapter.importer.zabbix.ZabbixImporterException;

/**
 * API used to retrieve NMS data from Zabbix API. Used only when you are running Zabbix 6.4 or higher
 */
public class ZabbixApiImpl64 extends AbstractZabbixApi implements ZabbixApi {

    /**
     * Inclusive lower bound; the manager checks this client before the 6.2 one.
     */
    private static final Version VERSION = Version.forIntegers(6, 4);
    @NonNull
    private final URI uri;
    /**
     * Null until login succeeds. Unlike the 6.2 client, the token goes out as a Bearer
     * Authorization header added in call(), so requests here carry no auth field in the body.
     */
    private String authToken;

    ZabbixApiImpl64(@NonNull URI uri,
                    @NonNull CloseableHttpClient httpClient) {

        super(httpClient);

        this.uri = uri;
    }

    /**
     * Check if this client is supported based on determined API version
     *
     * @param apiVersion
     *         determined API version
     * @return true if supported
     */
    public static boolean support(@NonNull Version apiVersion) {

        return apiVersion.greaterThanOrEqualTo(VERSION);
    }

    /**
     * Log into the Zabbix API using username and password
     *
     * @param username
     *         username used for login
     * @param password
     *         password used for login
     * @throws ZabbixImporterException
     *         if login fails
     */
    @Override
    public void login(String username,
                      String password) throws ZabbixImporterException {

        // Only the password length is logged, never its value; a null password logs as 0.
        log.debug("[login] username = '{}', password ='{}' chars", username, Objects.isNull(password) ? 0 : password.length());

        // Plain login request; this API range expects the login name under username, not user as
        // in the 6.2 client.
        RequestData loginRequestData = RequestData
                .builder()
                .method("user.login")
                .param("username", username)
                .param("password", password)
                .build();

        // If doLogin throws, the field keeps whatever value it held before.
        this.authToken = super.doLogin(loginRequestData);
    }

    /**
     * Invalidate authToken
     */
    @Override
    public void logout() {

        log.debug("[logout]");
        // No token in the body; call() attaches it as a header while authToken is set.
        var requestData = RequestData
                .builder()
                .method("user.logout")
                .build();

        // A failed logout call is only logged, so the HTTP client is closed either way and logout
        // never propagates ZabbixImporterException.
        try {
            call(requestData);
        } catch (ZabbixImporterException e) {
            log.debug("Failed to logout", e);
        }

        closeHttpClient();
    }

    /**
     * Get list of Zabbix Host Groups
     *
     * @param groupNames
     *         names of groups that you want to retrieve
     * @return list of ZabbixGroup
     * @throws ZabbixImporterException
     *         if failed to fetch groups
     */
    @Override
    public Set<ZabbixGroup> getGroups(Set<String> groupNames) throws ZabbixImporterException {

        log.debug("[getGroups] groupNames = '{}'", groupNames);
        JSONObject filter = new JSONObject();
        filter.put("name", groupNames);

        var requestData = RequestData
                .builder()
                .method("hostgroup.get")
                .param("filter", filter)
                .build();

        return super.doGetGroups(requestData);
    }

    /**
     * Get hosts based on list of provided groupIds.
     *
     * @param groupIds
     *         list IDs of Zabbix Host Groups
     * @return list of ZabbixHost
     * @throws ZabbixImporterException
     *         if failed to fetch hosts
     */
    @Override
    public Set<ZabbixHost> getHosts(Set<String> groupIds) throws ZabbixImporterException {

        log.debug("[getHosts] groupIds = '{}'", groupIds);
        RequestData hostRequestData = RequestData
                .builder()
                .method("host.get")
                .param("groupids", groupIds.toArray())
                .build();

        Map<String, ZabbixHost.ZabbixHostBuilder> hostMap = super.doGetHosts(hostRequestData);

        // The keys of hostMap are sent as hostids, so this query must run after the host query.
        RequestData interfaceRequestData = RequestData
                .builder()
                .method("hostinterface.get")
                .param("hostids", hostMap.keySet())
                .build();

        Set<JSONObject> hostInterfaces = super.doGetHostInterfaces(interfaceRequestData);

        return super.doMergeHostAndInterfaces(hostMap, hostInterfaces);
    }

    /**
     * Call Zabbix API using provided data
     *
     * @param requestData
     *         request data to be used for request
     * @return response data
     * @throws ZabbixImporterException
     *         If call fails
     */
    @Override
    protected JSONObject call(RequestData requestData) throws ZabbixImporterException {

        log.debug("Sending = '{}'", requestData);
        String jsonString = serialize(requestData);

        // HttpClient only adds the entity's content type when no Content-Type header is present,
        // so application/json-rpc is what gets sent; the entity type still makes the body UTF-8.
        HttpUriRequest httpRequest = RequestBuilder.post()
                .setUri(uri)
                .addHeader(HttpHeaders.CONTENT_TYPE, "application/json-rpc")
                .setEntity(new StringEntity(jsonString, ContentType.APPLICATION_JSON))
                .build();

        // A blank token means no login has succeeded yet, so the request goes out without
        // Authorization; this is how user.login itself is sent.
        if (StringUtils.isNotBlank(authToken)) {
            httpRequest.addHeader(HttpHeaders.AUTHORIZATION, "Bearer " + authToken);
        }

        return doCall(httpRequest);
    }
}
