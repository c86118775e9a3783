package net.dravevan.ssl.context;

import javax.annotation.Nullable;

import org.springframework.boot.context.properties.ConfigurationProperties;

import lombok.Data;

/**
 * Bound from "dravevan.ssl.*" properties; certFolder may be absent.
 */
@Data
@ConfigurationProperties("dravevan.ssl")
public class SslProperties {

    @Nullable
    String certFolder;
    String passwordDelimiter;
}
