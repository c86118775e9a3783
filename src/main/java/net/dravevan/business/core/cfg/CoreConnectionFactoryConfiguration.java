/*
 * Builds the one CoreConnectionFactory bean from the core properties, the event multicaster, the
 * response receiver, the remote and embedded core adapters, and the repository provider.
 * CoreConfiguration imports this class and passes the resulting factory to OpManagement, so every
 * consumer that injects CoreConnectionFactory gets this single instance.
 */
package net.dravevan.business.core.cfg;

import lombok.RequiredArgsConstructor;

import net.dravevan.business.core.CoreEventMulticaster;
import net.dravevan.business.core.CoreProperties;
import net.dravevan.business.core.ResponseReceiver;
import net.dravevan.business.core.common.adapter.EmbeddedCoreAdapter;
import net.dravevan.business.core.common.adapter.RemoteCoreAdapter;
import net.dravevan.business.core.common.connection.CoreConnectionFactory;
import net.dravevan.data.repository.RepositoryProvider;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class CoreConnectionFactoryConfiguration {

    private final CoreProperties coreProperties;
    private final CoreEventMulticaster eventMulticaster;
    /**
     * Matched by its type, ResponseReceiver. The field name only mirrors the builder property it
     * is passed to.
     */
    private final ResponseReceiver dravevanResponseReceiver;

    private final RemoteCoreAdapter remoteCoreAdapter;
    private final EmbeddedCoreAdapter embeddedCoreAdapter;
    private final RepositoryProvider repositoryProvider;

    @Bean
    CoreConnectionFactory coreConnectionFactory() {
        // The remote and embedded adapters both go into the same factory alongside the repository
        // provider, and all of them arrive through the generated constructor.
        return CoreConnectionFactory.builder()
                .coreProperties(coreProperties)
                .eventMulticaster(eventMulticaster)
                .dravevanResponseReceiver(dravevanResponseReceiver)
                .remoteCoreAdapter(remoteCoreAdapter)
                .embeddedCoreAdapter(embeddedCoreAdapter)
                .repositoryProvider(repositoryProvider)
                .build();
    }
}
