/*
 * Sends a Pushover message as one HTTP POST whose fields all travel as URL query parameters, with
 * an empty body. The constructor builds a single OkHttp client. pushMessage adds user, priority,
 * title and message to the base URL, and the client's interceptor then adds the token before the
 * request leaves. When the network proxy has credentials, the proxy authenticator answers a proxy
 * challenge with a Basic Proxy-Authorization header. I/O failures are logged at debug level and
 * rethrown wrapped in PushoverException.
 */
package net.dravevan.business.notifications.senders.pushover.client;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import lombok.NonNull;

import net.dravevan.common.network.NetworkProxy;
import net.dravevan.common.network.ProxyCredentials;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Posts messages to the Pushover API at the configured endpoint. Proxy, timeouts and token are
 * fixed once in the constructor and shared by every call.
 */
public class PushoverRestClient {

    private static final Logger log = LoggerFactory.getLogger(PushoverRestClient.class);

    private final OkHttpClient client;
    private final HttpUrl messagesUrl;

    public PushoverRestClient(@NonNull String apiToken, @NonNull PushoverProperties pushoverProperties) {
        // HttpUrl.get throws IllegalArgumentException for a malformed REST URL, so a bad setting
        // fails at construction rather than on the first send.
        this.messagesUrl = HttpUrl.get(pushoverProperties.getRestUrl());
        // All four timeouts are read as milliseconds; in OkHttp a value of 0 means no limit for
        // that phase.
        this.client =
                new OkHttpClient().newBuilder()
                        .proxy(NetworkProxy.get())
                        .proxyAuthenticator(getProxyAuthenticator())
                        .connectTimeout(pushoverProperties.getRestConnectTimeout(), TimeUnit.MILLISECONDS)
                        .writeTimeout(pushoverProperties.getRestWriteTimeout(), TimeUnit.MILLISECONDS)
                        .readTimeout(pushoverProperties.getRestReadTimeout(), TimeUnit.MILLISECONDS)
                        .callTimeout(pushoverProperties.getRestCallTimeout(), TimeUnit.MILLISECONDS)
                        .addInterceptor(new TokenInterceptor(apiToken))
                        .build();

    }

    /**
     * Blocks until the response arrives. Only an IOException, including a timeout, becomes a
     * PushoverException; a response with any HTTP status returns normally.
     */
    public void pushMessage(PushoverMessage message) throws PushoverException {
        // addQueryParameter percent-encodes each value, so a title or message containing spaces or
        // '&' arrives intact; priority is sent as its toString() text.
        final HttpUrl url = messagesUrl.newBuilder()
                .addQueryParameter("user", message.getDeliveryKey())
                .addQueryParameter("priority", message.getPriority().toString())
                .addQueryParameter("title", message.getTitle())
                .addQueryParameter("message",message.getMessage())
                .build();
        // OkHttp rejects a POST without a body, so a zero-length body with no media type is
        // supplied.
        final RequestBody emptyBody = RequestBody.create(new byte[0], null);
        final okhttp3.Request request = new Request.Builder()
                .url(url)
                .method("POST", emptyBody)
                .build();


        try {

            final Response response = client.newCall(request).execute();

            // string() reads the body to the end and closes it, which releases the connection; the
            // text itself is discarded.
            response.body().string();
            return;
        } catch (IOException e) {
            log.debug("Failed to send pushover message. Reason = '{}'", e.getMessage());
            throw new PushoverException(e);
        }
    }


    /**
     * Proxy credentials are read once, while the client is built, and the resulting header value
     * is reused for every challenge.
     */
    private Authenticator getProxyAuthenticator() {
        final ProxyCredentials credentials = NetworkProxy.getCredentials();

        if (credentials == null) {
            return Authenticator.NONE;
        }

        final String credential = Credentials.basic(credentials.getUsername(), credentials.getPassword());

        // Called when the proxy answers with an authentication challenge; the returned copy of the
        // failed request carries the Basic credentials and is sent again.
        return (route, response) ->
                response.request().newBuilder()
                        .header("Proxy-Authorization", credential)
                        .build();
    }


    // Appends the API token as a query parameter to every request
    private static class TokenInterceptor implements Interceptor {

        private final String apiToken;

        private TokenInterceptor(final String apiToken) {
            this.apiToken = apiToken;
        }

        @Override
        public Response intercept(final Chain chain) throws IOException {
            // Runs for each call before it reaches the network, so the token comes after the
            // message fields, as in ...&message=...&token=...
            final HttpUrl url = chain.request().url().newBuilder()
                    .addQueryParameter("token", apiToken)
                    .build();
            final Request request = chain.request().newBuilder().url(url).build();

            return chain.proceed(request);
        }
    }
}
