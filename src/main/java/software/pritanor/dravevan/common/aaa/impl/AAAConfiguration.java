package software.pritanor.dravevan.common.aaa.impl;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.security.crypto.argon2.Argon2PasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;

import software.pritanor.dravevan.common.aaa.spi.AAAService;
import software.pritanor.dravevan.common.aaa.spi.AAAStorage;

/**
 * Wires the authentication service and its providers. The "composite" profile enables local,
 * LDAP and RADIUS login, while "standalone" enables local login only.
 */
@Configuration
@EnableConfigurationProperties(AAAProperties.class)
@RequiredArgsConstructor
public class AAAConfiguration {

    /**
     * passwordEncoder checks the stored argon2 hashes; storage is the program's port to its
     * accounts, configurations and accounting records.
     */
    @NonNull private final ApplicationEventPublisher eventPublisher;
    @NonNull private final AAAStorage storage;
    @NonNull private final AAAProperties properties;
    private final PasswordEncoder passwordEncoder = new Argon2PasswordEncoder();

    @Bean
    @Profile("composite")
    AAAService defaultAAAServiceComposite() {

        AAAServiceImpl aaaService = new AAAServiceImpl(eventPublisher, storage);
        aaaService.addAAAProvider(localAAAProvider());
        aaaService.addAAAProvider(ldapAAAProvider());
        aaaService.addAAAProvider(radiusAAAProvider());

        return aaaService;
    }

    @Bean
    @Profile("standalone")
    AAAService defaultAAAServiceStandalone() {
        AAAServiceImpl aaaService = new AAAServiceImpl(eventPublisher, storage);
        aaaService.addAAAProvider(localAAAProvider());

        return aaaService;
    }

    @Bean
    LocalAAAProvider localAAAProvider() {
        return new LocalAAAProvider(storage, passwordEncoder);
    }

    /**
     * Exists in every profile: trying out the LDAP configuration uses it directly.
     */
    @Bean
    LDAPAAAProvider ldapAAAProvider() {
        return new LDAPAAAProvider(storage);
    }

    /**
     * Exists only under "composite", the only profile whose service calls it.
     */
    @Bean
    @Profile("composite")
    RadiusAAAProvider radiusAAAProvider() {
        return new RadiusAAAProvider(
                properties,
                eventPublisher,
                storage);
    }
}
