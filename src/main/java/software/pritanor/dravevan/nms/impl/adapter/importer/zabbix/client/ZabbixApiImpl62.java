package software.pritanor.dravevan.nms.impl.adapter.importer.zabbix.client;

import com.alibaba.fastjson2.JSONObject;
import com.github.zafarkhaja.semver.Version;

import java.net.URI;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.http.HttpHeaders;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.springframework.lang.NonNull;

import software.pritanor.dravevan.nms.impl.adapter.importer.zabbix.ZabbixImporterException;

/**
 * API used to retrieve NMS data from Zabbix API. Used only when you are running Zabbix 6.2 or lower
 */
public class ZabbixApiImpl62 extends AbstractZabbixApi implements ZabbixApi {

    /**
     * The last minor version of this client: it serves every 6.2.x patch release and lower. The
     * manager tries the 6.4 client first, so this one is picked only for versions that fail that
     * check and pass this one.
     */
    private static final Version VERSION = Version.forIntegers(6, 2);
    @NonNull
    private final URI uri;
    /**
     * Null until login succeeds. This client carries the token in the auth field of the request
     * body, so every call after login has to be built with RequestData62 and pass it.
     */
    private String authToken;

    ZabbixApiImpl62(@NonNull URI uri,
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

        return apiVersion.lessThan(VERSION.incrementMinorVersion());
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

        // Plain RequestData without auth, because no token exists before login. This API range
        // expects the login name under user, while the 6.4 client sends username.
        RequestData loginRequestData = RequestData
                .builder()
                .method("user.login")
                .param("user", username)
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
        if (authToken == null) {
            closeHttpClient();
            return;
        }
        RequestData62 requestData = RequestData62
                .builder62()
                .auth(authToken)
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
        // Matches host groups whose name equals any entry of groupNames.
        JSONObject filter = new JSONObject();
        filter.put("name", groupNames);

        RequestData62 requestData62 = RequestData62
                .builder62()
                .auth(authToken)
                .method("hostgroup.get")
                .param("filter", filter)
                .build();

        return super.doGetGroups(requestData62);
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
        RequestData62 hostRequestData = RequestData62
                .builder62()
                .auth(authToken)
                .method("host.get")
                .param("groupids", groupIds.toArray())
                .build();

        // The keys of this map are sent as hostids below, so the interface query must run after
        // the host query.
        Map<String, ZabbixHost.ZabbixHostBuilder> hostMap = super.doGetHosts(hostRequestData);

        RequestData62 interfaceRequestData = RequestData62
                .builder62()
                .auth(authToken)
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

        return doCall(httpRequest);
    }
}
