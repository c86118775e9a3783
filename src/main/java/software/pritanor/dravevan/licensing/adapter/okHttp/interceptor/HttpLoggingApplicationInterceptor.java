/*
 * Logs each outgoing request and the response it gets back at debug level, then hands the response
 * on unchanged.
 */
package software.pritanor.dravevan.licensing.adapter.okHttp.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpLoggingApplicationInterceptor implements Interceptor {

  private static final Logger log = LoggerFactory.getLogger(HttpLoggingApplicationInterceptor.class);

  @Override
  public Response intercept(Chain chain) throws IOException {

    Request request = chain.request();

    log.debug("Sending request '{}'", request);

    // Runs the rest of the chain; an IOException from it propagates before the second log line
    // runs, so failed calls log only the request.
    Response response = chain.proceed(request);

    log.debug("Received response '{}'", response);

    return response;
  }
}
