/*
 * Logs, at debug level, the connection each request travels on. It then passes the request on
 * unchanged and returns the response exactly as the rest of the chain produced it.
 */
package net.dravevan.business.licensing.adapter.okHttp.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Network interceptor, logs the connection the request is sent on.
 */
public class HttpLoggingNetworkInterceptor implements Interceptor {

    private static final Logger log = LoggerFactory.getLogger(HttpLoggingNetworkInterceptor.class);

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // chain.connection() is filled in only for network interceptors; registered as an
        // application interceptor, this would log null.
        log.debug("On connection '{}'", chain.connection());

        Response response = chain.proceed(request);

        return response;
    }
}
