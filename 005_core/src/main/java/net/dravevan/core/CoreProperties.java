package net.dravevan.core;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Settings of the Core (prefix dravevan.core), times in milliseconds. A disabled operation is
 * answered with all its jobs denied.
 */
@Getter
@Setter
@ToString
@ConfigurationProperties("dravevan.core")
public class CoreProperties {

    private boolean discoveryDisabled;
    private boolean backupDisabled;
    private boolean pushDisabled;
    private boolean scanDisabled;

    private int connectTimeout = 10000;
    private int expectTimeout = 10000;
    private int maxBackupTimeout = 120000;
    private int paginationSecurityLimit = 1000;
    private int promptValidationTimeInDataCollection = 300;
    /**
     * Pause before each connection to a device.
     */
    private int interConnectionDelay;
    private int dnsTimeout = 3000;
    private int pingTimeout = 2000;
}
