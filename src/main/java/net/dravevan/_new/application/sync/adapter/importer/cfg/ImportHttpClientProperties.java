package net.dravevan._new.application.sync.adapter.importer.cfg;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

/**
 * Validation runs when Spring binds the properties, so a negative timeout fails startup instead of
 * falling back to the client's system default.
 */
@Validated
public class ImportHttpClientProperties {
    /**
     * An unset property keeps the int default of 0, which the HTTP client treats as an infinite
     * timeout. A primitive int can never be null.
     */
    @Min(0)
    @NotNull
    private int connectionTimeout;
    @Min(0)
    @NotNull
    private int connectionRequestTimeout;
    @Min(0)
    @NotNull
    private int socketTimeout;

    @Override
    public String toString() {
        return "ImportHttpClientProperties{" +
                "connectionTimeout=" + connectionTimeout +
                ", connectionRequestTimeout=" + connectionRequestTimeout +
                ", socketTimeout=" + socketTimeout +
                '}';
    }

    /**
     * Get the connection timeout used when importing from external systems - this timeout represents the time in
     * milliseconds in which a TCP connection should be established
     *
     * See the {@link org.apache.http.client.config.RequestConfig.Builder#setConnectTimeout(int)} documentation below
     *
     * "Determines the timeout in milliseconds until a connection is established
     * A timeout value of zero is interpreted as an infinite timeout.
     * A negative value is interpreted as undefined (system default if applicable)."
     *
     * @return connection timeout in milliseconds
     */
    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    /**
     * Get the connection request timeout used when importing from external systems - this timeout represents the
     * time in milliseconds in which a connection will be requested from the connection pool
     *
     * See the {@link org.apache.http.client.config.RequestConfig.Builder#setConnectionRequestTimeout(int)}
     * documentation below
     *
     * "The timeout in milliseconds used when requesting a connection
     * from the connection manager.
     * A timeout value of zero is interpreted as an infinite timeout.
     * A negative value is interpreted as undefined (system default if applicable)."
     *
     * @return connection request timeout in milliseconds
     */
    public int getConnectionRequestTimeout() {
        return connectionRequestTimeout;
    }

    /**
     * Get the socket timeout used when importing from external systems - this timeout represents the time in
     * milliseconds in which the connection stream can remain without activity (aka time in which a http request must
     * be completed and a http response received)
     *
     * See the {@link org.apache.http.client.config.RequestConfig.Builder#setSocketTimeout(int)} documentation below
     *
     * "Defines the socket timeout in milliseconds, which is the timeout for
     * waiting for data (or, put differently, a maximum period inactivity
     * between two consecutive data packets).
     * A timeout value of zero is interpreted as an infinite timeout.
     * A negative value is interpreted as undefined (system default)."
     *
     * @return socket timeout in milliseconds
     */
    public int getSocketTimeout() {
        return socketTimeout;
    }

    public void setConnectionTimeout(final int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setConnectionRequestTimeout(final int connectionRequestTimeout) {
        this.connectionRequestTimeout = connectionRequestTimeout;
    }

    public void setSocketTimeout(final int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    /**
     * ImporterFactoryConfiguration creates the bean with this constructor, and Spring fills it
     * through the setters.
     */
    public ImportHttpClientProperties() {
    }

    public ImportHttpClientProperties(final int connectionTimeout,
                                      final int connectionRequestTimeout,
                                      final int socketTimeout) {
        this.connectionTimeout = connectionTimeout;
        this.connectionRequestTimeout = connectionRequestTimeout;
        this.socketTimeout = socketTimeout;
    }
}
