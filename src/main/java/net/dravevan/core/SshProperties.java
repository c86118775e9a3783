package net.dravevan.core;

import com.jcraft.jsch.JSch;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * SSH algorithms and options of the Core's sessions (prefix dravevan.core.ssh); each defaults to
 * what JSch uses on its own.
 */
@Getter
@Setter
@ConfigurationProperties("dravevan.core.ssh")
public class SshProperties {

    private String kex = JSch.getConfig("kex");
    private String cipher = JSch.getConfig("cipher.c2s");
    private String mac = JSch.getConfig("mac.c2s");
    private String compression = JSch.getConfig("compression.c2s");
    private String dhMin = JSch.getConfig("dhgex_min");
    private String dhPreferred = JSch.getConfig("dhgex_preferred");
    private String dhMax = JSch.getConfig("dhgex_max");
    /**
     * Key types accepted from the device and offered for public key login.
     */
    private String publicKeyAcceptedKeyType = JSch.getConfig("server_host_key");
    private boolean enableAuthNone = "yes".equals(JSch.getConfig("enable_auth_none"));
    private boolean enablePubkeyAuthQuery = "yes".equals(JSch.getConfig("enable_pubkey_auth_query"));
    private boolean tryAdditionalPubkeyAlgorithms = "yes".equals(JSch.getConfig("try_additional_pubkey_algorithms"));
}
