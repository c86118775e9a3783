package net.dravevan.business.aaa;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.business.database.RepositoryProvider;
import net.dravevan.business.database.repository.AccountingRepository;
import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.business.database.repository.RadiusConfigRepository;
import net.dravevan.business.database.repository.SystemAccountRepository;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * Wires the authentication handler and its providers. The "composite" profile enables local plus
 * RADIUS login, while "standalone" enables local login only.
 */
@Configuration
@EnableConfigurationProperties(AAAProperties.class)
@RequiredArgsConstructor
public class AAAConfiguration {

    /**
     * passwordEncoder checks current hashes. bCryptPasswordEncoder is used only to check bCrypt
     * hashes that have not yet been migrated.
     */
    @NonNull private final ApplicationEventPublisher eventPublisher;
    @NonNull private final RepositoryProvider repositoryProvider;
    @NonNull private final PasswordEncoder passwordEncoder;
    @NonNull private final PasswordEncoder bCryptPasswordEncoder;
    @NonNull private final AAAProperties properties;

    @Bean
    @Profile("composite")
    AAAHandler defaultAAAHandlerComposite() {

        AAAHandler aaaHandler =
                new AAAHandlerImpl(eventPublisher, repositoryProvider.lookup(SystemAccountRepository.class));
        aaaHandler.addAAAProvider(localAAAProvider());
        aaaHandler.addAAAProvider(radiusAAAProvider());

        return aaaHandler;
    }

    @Bean
    @Profile("standalone")
    AAAHandler defaultAAAHandlerStandalone() {
        AAAHandlerImpl aaaHandler =
                new AAAHandlerImpl(eventPublisher, repositoryProvider.lookup(SystemAccountRepository.class));
        aaaHandler.addAAAProvider(localAAAProvider());

        return aaaHandler;
    }

    @Bean
    LocalAAAProvider localAAAProvider() {
        return new LocalAAAProvider(
                repositoryProvider.lookup(AccountingRepository.class),
                repositoryProvider.lookup(SystemAccountRepository.class),
                passwordEncoder,
                bCryptPasswordEncoder);
    }

    /**
     * Exists only under "composite", the only profile whose handler calls it.
     */
    @Bean
    @Profile("composite")
    RadiusAAAProvider radiusAAAProvider() {
        return new RadiusAAAProvider(
                properties,
                eventPublisher,
                repositoryProvider.lookup(GroupRepository.class),
                repositoryProvider.lookup(RadiusConfigRepository.class));
    }
}
