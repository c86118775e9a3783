package net.dravevan.core;

import net.dravevan.core.configuration.CoreApiConfiguration;
import net.dravevan.core.configuration.ExecutorConfiguration;
import net.dravevan.core.configuration.cli.ScanConfiguration;
import net.dravevan.core.configuration.cli.SshConfiguration;

import net.dravevan.core.remote.ServerConnection;

import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * The Core: receives the server's requests, runs the jobs against the devices and sends the
 * results back. Embedded in the server, its {@code coreRequestReceiver} and
 * {@code coreForwardingResponseSender} beans are the two ends the server's adapter is joined to.
 * Started on its own ({@link #main}), it is a remote Core: it connects to the server with the
 * access key of its zone ({@code --dravevan.core.server-address}, {@code server-port},
 * {@code access-key}) and runs the jobs the server sends.
 */
@Configuration
@EnableConfigurationProperties({CoreProperties.class, SshProperties.class})
@Import({
        ExecutorConfiguration.class,
        SshConfiguration.class,
        ScanConfiguration.class,
        CoreApiConfiguration.class
})
public class CoreApplication {

    /**
     * Root package of the Core; its logger level is the Core's log level.
     */
    public static final String CORE_PACKAGE_NAME = "net.dravevan.core";

    public static void main(final String[] args) {
        new SpringApplicationBuilder(CoreApplication.class, ServerConnection.class)
                .web(WebApplicationType.NONE)
                .run(args);
    }
}
