package net.dravevan.core.configuration.cli;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.core.CoreProperties;
import net.dravevan.core.service.connection.CliConnectionFactoryProvider;
import net.dravevan.core.service.scan.ScanService;
import net.dravevan.core.service.scan.WindowsDnsServerLookupMechanism;
import net.dravevan.core.util.JobThreadPoolTaskExecutor;

import org.minidns.DnsClient;
import org.minidns.cache.LruCache;
import org.minidns.hla.ResolverApi;
import org.minidns.iterative.ReliableDnsClient;
import org.minidns.source.DnsDataSource;
import org.minidns.source.NetworkDataSource;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.task.support.ExecutorServiceAdapter;

@Configuration
@RequiredArgsConstructor
public class ScanConfiguration implements InitializingBean {

    @NonNull
    private final CoreProperties coreProperties;

    @NonNull
    private final JobThreadPoolTaskExecutor expectTaskExecutor;

    @Override
    public void afterPropertiesSet() throws Exception {
        DnsClient.addDnsServerLookupMechanism(WindowsDnsServerLookupMechanism.INSTANCE);
    }

    @Bean
    public ScanService scanService() {
        CliConnectionFactoryProvider cliConnectionFactoryProvider = new CliConnectionFactoryProvider(new ExecutorServiceAdapter(expectTaskExecutor));

        return ScanService.builder()
                .coreProperties(coreProperties)
                .cliConnectionFactoryProvider(cliConnectionFactoryProvider)
                .dnsClient(createDnsClient())
                .build();
    }

    /**
     * Creates DNS records query handler implementation to be used by Scan Service for DNS lookup
     *
     * This method creates the DNS client with necessary configuration for operation.
     *
     * @return configured DNS resolver
     */
    private ResolverApi createDnsClient() {
        DnsDataSource dnsDataSource = new NetworkDataSource();
        dnsDataSource.setTimeout(coreProperties.getDnsTimeout());

        LruCache lruCache = new LruCache(0, 0L);

        final ReliableDnsClient reliableDnsClient = new ReliableDnsClient(lruCache);
        reliableDnsClient.setMode(ReliableDnsClient.Mode.recursiveOnly); // only ask the configured recursive DNS servers, no iterative resolution
        reliableDnsClient.setUseHardcodedDnsServers(false); // Use dns servers specified by Java or OS.
        reliableDnsClient.setDataSource(dnsDataSource);

        return new ResolverApi(reliableDnsClient);
    }
}
