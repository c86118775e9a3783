package software.pritanor.dravevan.nms.impl.adapter.importer.zabbix.client;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONException;
import com.alibaba.fastjson2.JSONObject;
import com.github.zafarkhaja.semver.Version;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import lombok.RequiredArgsConstructor;
import lombok.ToString;

import org.apache.http.HttpHeaders;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.dravevan.nms.impl.adapter.importer.HttpClientFactory;
import software.pritanor.dravevan.nms.impl.adapter.importer.zabbix.ZabbixImporterException;

/**
 * Zabbix API client manager
 */
@RequiredArgsConstructor
@ToString
public class ZabbixApiManager {

    private static final Logger log = LoggerFactory.getLogger(ZabbixApiManager.class);

    private final HttpClientFactory httpClientFactory;

    /**
     * Create ZabbixApi client for the specified api url.
     *
     * @param url
     *         zabbix api URL
     * @param skipCertCheck
     *         whether certificate errors should be ignored
     * @return ZabbixApi client appropriate for the Zabbix version
     * @throws URISyntaxException
     *         if URI from provided URL cannot be created
     * @throws MalformedURLException
     *         if provided URL cannot be parsed
     * @throws ZabbixImporterException
     *         If Zabbix API client cannot be created
     */
    public ZabbixApi getApiClient(String url,
                                  boolean skipCertCheck) throws URISyntaxException, MalformedURLException, ZabbixImporterException {

        // The given URL is the Zabbix base address; the JSON-RPC endpoint path is appended to it
        // as-is.
        final URI uri = new URL(url + "/api_jsonrpc.php").toURI();

        // One HTTP client serves both the version probe and the chosen API client, which closes it
        // on logout.
        CloseableHttpClient httpClient = httpClientFactory.apply(skipCertCheck);
        ZabbixApi zabbixApi = null;
        try {
            final Version apiVersion = getVersion(uri, httpClient);

            // The two ranges do not overlap, and versions between them, such as 6.3.0, match neither
            // client and end in the exception below.
            if (ZabbixApiImpl64.support(apiVersion)) {
                zabbixApi = new ZabbixApiImpl64(uri, httpClient);
            } else if (ZabbixApiImpl62.support(apiVersion)) {
                zabbixApi = new ZabbixApiImpl62(uri, httpClient);
            } else {
                throw new ZabbixImporterException("Failed to choose suitable client for API version " + apiVersion);
            }
        } finally {
            if (zabbixApi == null) {
                try {
                    httpClient.close();
                } catch (IOException e) {
                    log.warn("Failed to close HTTP client", e);
                }
            }
        }

        return zabbixApi;
    }

    /**
     * Get API version to ensure that selected client is suitable for the Zabbix version that we are running. Internal util private method
     *
     * @param uri
     *         zabbix api URI
     * @param httpClient
     *         http client used to execute request
     * @return Version of the Zabbix API
     * @throws ZabbixImporterException
     *         if serialization fails or connection failure occurs
     */
    private static Version getVersion(URI uri, CloseableHttpClient httpClient) throws ZabbixImporterException {

        // apiinfo.version is sent with no token, so the version can be read before any login.
        RequestData requestData = RequestData
                .builder()
                .method("apiinfo.version")
                .build();

        String jsonString;
        try {
            jsonString = JSON.toJSONString(requestData);
        } catch (JSONException e) {
            throw new ZabbixImporterException("JSON serialization failed", e);
        }

        HttpUriRequest httpRequest = RequestBuilder
                .post()
                .setUri(uri)
                .addHeader(HttpHeaders.CONTENT_TYPE, ContentType.APPLICATION_JSON.getMimeType())
                .setEntity(new StringEntity(jsonString, ContentType.APPLICATION_JSON))
                .build();

        // Only the response is closed here; the HTTP client stays open for the client returned by
        // getApiClient.
        try (CloseableHttpResponse httpResponse = httpClient.execute(httpRequest)) {

            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // Any status other than 200 fails the probe, redirects included.
            if (statusCode != HttpStatus.SC_OK) {

                throw new ZabbixImporterException(
                        "Failed to get API version. Response status code = " + statusCode + "Reason:  " + httpResponse.getStatusLine().getReasonPhrase());
            }

            final byte[] data = EntityUtils.toByteArray(httpResponse.getEntity());

            JSONObject jsonObject = (JSONObject) JSON.parse(data);

            // The result field must parse as a semantic version. I/O, JSON and
            // IllegalArgumentException failures are all rethrown as ZabbixImporterException with
            // the cause kept.
            return Version.valueOf(jsonObject.getString("result"));
        } catch (IOException | JSONException | IllegalArgumentException e) {
            throw new ZabbixImporterException("Connection failed. Reason: " + e.getMessage(), e);
        }
    }
}
