/*
 * Builds the public REST service on top of the private layer. The device, backup and schedule
 * services are taken from PrivateServiceProvider, and the state manager, token module and API
 * token repository are added. It then registers a StateInterceptor that wraps that REST service
 * bean.
 */
package net.dravevan.service.cfg;

import lombok.RequiredArgsConstructor;

import net.dravevan._new.infrastructure.rest.v2.intercept.StateInterceptor;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.system.api.ApiTokenRepository;
import net.dravevan.service.priv.PrivateBackupService;
import net.dravevan.service.priv.PrivateDeviceService;
import net.dravevan.service.priv.PrivateScheduleService;
import net.dravevan.service.pub.PublicRestService;
import net.dravevan.service.pub.rest.PublicRestServiceImpl;
import net.dravevan.system.state.StateManager;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.token.TokenModule;

@Configuration
@RequiredArgsConstructor
public class RestServiceConfiguration {

    private final PrivateServiceProvider serviceProvider;
    private final RepositoryProvider repoProvider;
    private final StateManager stateManager;
    private final TokenModule tokenModule;

    @Bean
    public PublicRestService publicRestService() {
        // Private services come from the provider by interface when this bean is created, and the
        // API token repository is resolved once here as well. A service missing from the
        // provider's collection surfaces at this point.
        return PublicRestServiceImpl.builder().privateDeviceService(serviceProvider.lookup(PrivateDeviceService.class))
                .privateBackupService(serviceProvider.lookup(PrivateBackupService.class))
                .privateScheduleService(serviceProvider.lookup(PrivateScheduleService.class))
                .stateManager(this.stateManager)
                .tokenModule(this.tokenModule)
                .apiTokenRepo(this.repoProvider.lookup(ApiTokenRepository.class)).build();
    }

    /**
     * Spring injects the PublicRestService bean defined above as the parameter, so the interceptor
     * holds the same singleton that other injection points receive.
     */
    @Bean
    StateInterceptor stateInterceptor(final PublicRestService restService) {
        return new StateInterceptor(restService);
    }

}
