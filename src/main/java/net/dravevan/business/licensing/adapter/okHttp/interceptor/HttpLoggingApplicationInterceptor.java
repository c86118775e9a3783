package net.dravevan.business.licensing.adapter.okHttp.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Application interceptor, is called for each call, even before checking the cache etc.
 */
public class HttpLoggingApplicationInterceptor implements Interceptor {

    private static final Logger log = LoggerFactory.getLogger(HttpLoggingApplicationInterceptor.class);

    /**
     * Logs the request, proceeds with the chain and logs the received response.
     *
     * @param chain the interceptor chain
     */
    @Override
    public Response intercept(Chain chain) throws IOException {

        // Application interceptors run once per call, so this logs the original request and the
        // final response after any redirects or retries, not each hop.
        Request request = chain.request();

        log.debug("Sending request '{}'", request);
        // An IOException from the chain propagates with only the request logged.
        Response response = chain.proceed(request); // runs the chain
        log.debug("Received response '{}'", response);

        return response;
    }
}
