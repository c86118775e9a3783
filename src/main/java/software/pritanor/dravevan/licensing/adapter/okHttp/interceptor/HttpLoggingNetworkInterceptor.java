/*
 * Logs at debug level the connection a request travels over, then passes the request on without
 * changing it.
 */
package software.pritanor.dravevan.licensing.adapter.okHttp.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpLoggingNetworkInterceptor implements Interceptor {

  private static final Logger log = LoggerFactory.getLogger(HttpLoggingNetworkInterceptor.class);

  @Override
  public Response intercept(Chain chain) throws IOException {

    Request request = chain.request();

    // OkHttp supplies a connection only to network interceptors, so this value is null if the
    // class is registered as an application interceptor.
    log.debug("On connection '{}'", chain.connection());

    return chain.proceed(request);
  }
}
