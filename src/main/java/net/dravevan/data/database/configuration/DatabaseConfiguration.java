/*
 * Builds the Database facade from the beans of the two imported configurations, which reach it
 * through constructor-injected final fields. It also binds the database properties and wraps the
 * Hibernate exception translator. It supplies a validator and a reachability handler that wraps
 * the Database. Exactly one EntitiesInitializer exists, chosen by whether the "offline-licensing"
 * profile is active. Both initializer variants receive the same Argon2 password encoder.
 */
package net.dravevan.data.database.configuration;

import lombok.RequiredArgsConstructor;

import net.dravevan.data.database.Database;
import net.dravevan.data.database.DatabaseImpl;
import net.dravevan.data.database.DatabaseProperties;
import net.dravevan.data.database.DatabaseReachabilityHandler;
import net.dravevan.data.database.DefaultEntitiesInitializer;
import net.dravevan.data.database.DefaultEntitiesValidator;
import net.dravevan.data.database.EntitiesInitializer;
import net.dravevan.data.database.ExceptionTranslator;
import net.dravevan.data.database.OfflineLicensingEntitiesInitializer;
import net.dravevan.data.repository.RepositoryProvider;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Profile;
import org.springframework.dao.support.PersistenceExceptionTranslator;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.security.crypto.argon2.Argon2PasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * Dravevan database configuration which initializes all the components needed to manage the database.
 */
@EnableAsync
@Configuration
@EnableConfigurationProperties
@Import({SpringDataConfiguration.class, RepositoryProviderConfiguration.class})
@RequiredArgsConstructor
public class DatabaseConfiguration {

    // Forwarded unchanged into DatabaseImpl.
    private final ApplicationContext appContext;
    private final RepositoryProvider repositoryProvider;

    private final JpaTransactionManager jpaTransactionManager;
    private final LocalContainerEntityManagerFactoryBean entityManagerFactory;

    private final PersistenceExceptionTranslator hibernateExceptionTranslator;

    // One encoder per configuration instance, shared by whichever initializer bean is created.
    private final PasswordEncoder passwordEncoder = new Argon2PasswordEncoder();

    @Bean
    Database database() {
        // In a proxied @Configuration class, calling databaseProperties() and
        // exceptionTranslator() here returns the container's singletons. The Database therefore
        // sees the bound property values rather than a fresh, unbound object.
        return DatabaseImpl.builder()
                .appContext(appContext)
                .databaseProperties(databaseProperties())
                .exceptionTranslator(exceptionTranslator(hibernateExceptionTranslator))
                .jpaTransactionManager(jpaTransactionManager)
                .entityManagerFactoryBean(entityManagerFactory)
                .repoProvider(repositoryProvider)
                .build();
    }

    // Lazy, so the initializer is built only when first requested, not at startup.
    @Bean
    @Lazy
    @Profile("!offline-licensing")
    EntitiesInitializer defaultEntitiesInitializer(RepositoryProvider repositoryProvider) {
        return new DefaultEntitiesInitializer(repositoryProvider, passwordEncoder);
    }

    // Registered instead of the default initializer when the "offline-licensing" profile is
    // active, because the two profile conditions are mutually exclusive.
    @Bean
    @Lazy
    @Profile("offline-licensing")
    EntitiesInitializer offlineLicensingEntitiesInitializer(RepositoryProvider repositoryProvider) {
        return new OfflineLicensingEntitiesInitializer(repositoryProvider, passwordEncoder);
    }

    @Bean
    DefaultEntitiesValidator defaultEntitiesValidator(RepositoryProvider repositoryProvider) {
        return DefaultEntitiesValidator.builder()
                .repoProvider(repositoryProvider)
                .build();
    }

    // Fields of the returned object are filled from properties under the
    // "dravevan.server.database" prefix after construction.
    @Bean
    @ConfigurationProperties("dravevan.server.database")
    DatabaseProperties databaseProperties() {
        return new DatabaseProperties();
    }

    // Wraps the HibernateExceptionTranslator bean defined in SpringDataConfiguration.
    @Bean
    ExceptionTranslator exceptionTranslator(PersistenceExceptionTranslator hibernateExceptionTranslator) {
        return new ExceptionTranslator(hibernateExceptionTranslator);
    }

    @Bean
    DatabaseReachabilityHandler databaseReachabilityHandler(Database database) {
        return new DatabaseReachabilityHandler(database);
    }
}
