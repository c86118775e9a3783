package net.dravevan._new.application.sync.adapter.importer.cfg;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

/**
 * Validated on binding, so a negative connectTimeout fails startup. An unset one stays at 0
 * milliseconds.
 */
@Validated
public class ImportNetxmsProperties {
    /**
     * The timeout for connecting to the netxms import source in milliseconds
     * The equivalent of the {@link ImportHttpClientProperties#getConnectionTimeout()} property
     */
    @Min(0)
    @NotNull
    private int connectTimeout;

    /**
     * Returns the timeout for connecting to the netxms import source in milliseconds
     * The value is the equivalent of the {@link ImportHttpClientProperties#getConnectionTimeout()} property
     *
     * @return the timeout in milliseconds
     */
    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(final int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /**
     * ImporterFactoryConfiguration creates the bean here, and Spring fills it through the setter.
     */
    public ImportNetxmsProperties() {
    }

    public ImportNetxmsProperties(final int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }
}
