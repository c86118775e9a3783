/*
 * Spring configuration that assembles the Database bean and its helper beans. The JPA transaction
 * manager, entity manager factory, Hibernate exception translator, repository provider and
 * password encoder come from the imported configurations through the constructor. These are stored
 * in fields and passed into builders. @EnableAsync here turns on asynchronous method execution for
 * the context.
 */
package net.dravevan.business.database.cfg;

import net.dravevan._new.infrastructure.mapper.cfg.ModelMapperConfiguration;
import net.dravevan._new.infrastructure.security.password_encoder.PasswordEncoderConfiguration;
import net.dravevan.business.database.Database;
import net.dravevan.business.database.DatabaseImpl;
import net.dravevan.business.database.DatabaseProperties;
import net.dravevan.business.database.DatabaseReachabilityHandler;
import net.dravevan.business.database.DefaultEntitiesInitializer;
import net.dravevan.business.database.DefaultEntitiesValidator;
import net.dravevan.business.database.ExceptionTranslator;
import net.dravevan.business.database.RepositoryProvider;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Lazy;
import org.springframework.dao.support.PersistenceExceptionTranslator;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.security.crypto.password.PasswordEncoder;

@EnableAsync
@Configuration
@EnableConfigurationProperties
@Import({
        // Importing these makes their beans available for constructor injection below, notably the
        // transaction manager, entity manager factory and translator from SpringDataConfiguration.
        SpringDataConfiguration.class,
        RepositoryProviderConfiguration.class,
        PasswordEncoderConfiguration.class,
        ModelMapperConfiguration.class
})
public class DatabaseConfiguration {

    private final ApplicationContext appContext;
    private final PasswordEncoder passwordEncoder;
    private final RepositoryProvider repositoryProvider;
    private final JpaTransactionManager jpaTransactionManager;
    private final LocalContainerEntityManagerFactoryBean entityManagerFactory;
    private final PersistenceExceptionTranslator hibernateExceptionTranslator;

    // databaseProperties() and exceptionTranslator(...) are called directly. Because a
    // @Configuration class is proxied by default, these calls return the singleton beans, so
    // Database shares the same DatabaseProperties instance that property binding fills.
    @Bean
    Database database() {
        return DatabaseImpl.builder()
                .appContext(appContext)
                .databaseProperties(databaseProperties())
                .exceptionTranslator(exceptionTranslator(hibernateExceptionTranslator))
                .jpaTransactionManager(jpaTransactionManager)
                .entityManagerFactoryBean(entityManagerFactory)
                .repoProvider(repositoryProvider)
                .build();
    }

    // @Lazy defers creating the initializer until it is first requested or injected. The validator
    // below is created eagerly at startup.
    @Bean @Lazy
    DefaultEntitiesInitializer defaultEntitiesInitializer(final RepositoryProvider repositoryProvider) {
        return DefaultEntitiesInitializer.builder()
                .passwordEncoder(passwordEncoder)
                .repoProvider(repositoryProvider)
                .build();
    }

    @Bean
    DefaultEntitiesValidator defaultEntitiesValidator(final RepositoryProvider repositoryProvider) {
        return DefaultEntitiesValidator.builder()
                .repoProvider(repositoryProvider)
                .build();
    }

    // Fields are populated after construction from properties under the dravevan.server.database
    // prefix.
    @Bean
    @ConfigurationProperties("dravevan.server.database")
    DatabaseProperties databaseProperties() {
        return new DatabaseProperties();
    }

    // Wraps the PersistenceExceptionTranslator bean, which SpringDataConfiguration defines as a
    // HibernateExceptionTranslator. Database receives this same instance through the proxied call
    // in database().
    @Bean
    ExceptionTranslator exceptionTranslator(final PersistenceExceptionTranslator hibernateExceptionTranslator) {
        return new ExceptionTranslator(hibernateExceptionTranslator);
    }

    // Depends on the Database bean, so Spring creates database() before this handler.
    @Bean
    DatabaseReachabilityHandler databaseReachabilityHandler(final Database database) {
        return new DatabaseReachabilityHandler(database);
    }

    // Single public constructor, so Spring uses it for injection; each argument must resolve to
    // exactly one bean of its type.
    public DatabaseConfiguration(
            final ApplicationContext appContext,
            final PasswordEncoder passwordEncoder,
            final RepositoryProvider repositoryProvider,
            final JpaTransactionManager jpaTransactionManager,
            final LocalContainerEntityManagerFactoryBean entityManagerFactory,
            final PersistenceExceptionTranslator hibernateExceptionTranslator) {
        this.appContext = appContext;
        this.passwordEncoder = passwordEncoder;
        this.repositoryProvider = repositoryProvider;
        this.jpaTransactionManager = jpaTransactionManager;
        this.entityManagerFactory = entityManagerFactory;
        this.hibernateExceptionTranslator = hibernateExceptionTranslator;
    }
}
