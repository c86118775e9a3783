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

    /**
     * A remote Core (started by {@link CoreApplication#main}): the server it connects to, the
     * access key of its zone, the pause between heartbeats and before a reconnect, and the
     * versions the server checks.
     */
    private String serverAddress;
    private int serverPort = 5509;
    private String accessKey;
    private int heartbeatInterval = 20000;
    private int reconnectDelay = 5000;
    private String version = "1.0.0";
    private String apiVersion = "1";
}
