/*
 * Sets JSch's process-wide configuration once Spring has injected SshProperties: host key checking
 * off, then key exchange, ciphers, MACs and compression from the properties for both directions,
 * DH group-exchange bounds, accepted key types and auth flags. A JSchLogger routes JSch's own log
 * calls into SLF4J, each level shifted one step down.
 */
package net.dravevan.core.configuration.cli;

import com.jcraft.jsch.JSch;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.core.SshProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class SshConfiguration implements InitializingBean {
    private static final Logger log = LoggerFactory.getLogger(SshConfiguration.class);

    @NonNull
    private final SshProperties sshProperties;

    /**
     * JSch.setConfig is static, so these values apply JVM-wide to JSch sessions created after this
     * runs.
     */
    @Override
    public void afterPropertiesSet() {
        JSch.setLogger(new JSchLogger());

        JSch.setConfig("StrictHostKeyChecking", "no"); // Disables SSH Public Key fingerprint check for host
        JSch.setConfig("kex", sshProperties.getKex());
        // One property feeds both directions, so client-to-server and server-to-client offer the
        // same list; the same holds for MAC and compression below.
        JSch.setConfig("cipher.c2s", sshProperties.getCipher());
        JSch.setConfig("cipher.s2c", sshProperties.getCipher());
        JSch.setConfig("mac.c2s", sshProperties.getMac());
        JSch.setConfig("mac.s2c", sshProperties.getMac());
        JSch.setConfig("compression.c2s", sshProperties.getCompression());
        JSch.setConfig("compression.s2c", sshProperties.getCompression());
        JSch.setConfig("dhgex_min", sshProperties.getDhMin());
        JSch.setConfig("dhgex_preferred", sshProperties.getDhPreferred());
        JSch.setConfig("dhgex_max", sshProperties.getDhMax());
        // One property drives both the public key algorithms the client offers and the host key
        // types it accepts from servers.
        JSch.setConfig("PubkeyAcceptedAlgorithms", sshProperties.getPublicKeyAcceptedKeyType());
        JSch.setConfig("server_host_key", sshProperties.getPublicKeyAcceptedKeyType());
        // JSch takes these flags as the strings 'yes' or 'no', hence the ternaries.
        JSch.setConfig("enable_auth_none", sshProperties.isEnableAuthNone() ? "yes" : "no");
        JSch.setConfig("enable_pubkey_auth_query", sshProperties.isEnablePubkeyAuthQuery() ? "yes" : "no");
        JSch.setConfig("try_additional_pubkey_algorithms", sshProperties.isTryAdditionalPubkeyAlgorithms() ? "yes" : "no");
    }

    private class JSchLogger implements com.jcraft.jsch.Logger {
        /**
         * Shadows the outer log and is named after JSch's Logger interface, so JSch output can be
         * filtered under that name apart from this class's logger.
         */
        private final Logger log = LoggerFactory.getLogger(com.jcraft.jsch.Logger.class.getName());

        @Override
        public boolean isEnabled(int level) {
            // Each JSch level maps one step lower, e.g. JSch INFO counts as enabled only when
            // SLF4J DEBUG is.
            switch (level) {
                case DEBUG:
                    return log.isTraceEnabled();
                case INFO:
                    return log.isDebugEnabled();
                case WARN:
                    return log.isInfoEnabled();
                case ERROR:
                    return log.isWarnEnabled();
                case FATAL:
                    return log.isErrorEnabled();
            }
            // Reached only for a level outside the five JSch constants.
            throw new RuntimeException("Invalid log level");
        }

        @Override
        public void log(int level, String message) {
            // Must stay in step with isEnabled so each message is written at the level that was
            // checked.
            switch (level) {
                case DEBUG:
                    log.trace(message);
                    break;
                case INFO:
                    log.debug(message);
                    break;
                case WARN:
                    log.info(message);
                    break;
                case ERROR:
                    log.warn(message);
                    break;
                case FATAL:
                    log.error(message);
                    break;
                default:
                    throw new RuntimeException("Invalid log level");
            }
        }
    }
}
