/*
 * Sets up JPA with Hibernate over a Hikari pool connected to an in-memory HSQL database.
 * Repository interfaces, including nested ones, are scanned under the repository package. The
 * transaction manager, entity manager factory and exception translator are injected into
 * DatabaseConfiguration.
 */
package net.dravevan.data.database.configuration;

import com.zaxxer.hikari.HikariDataSource;

import net.dravevan.data.database.config.AbstractDatabaseConfig;
import net.dravevan.data.database.config.InMemoryHsqlConfig;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.dao.support.PersistenceExceptionTranslator;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.orm.hibernate5.HibernateExceptionTranslator;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * Spring module / Hikari CP / Hibernate Configuration class for JpaRepositories.
 */
@Configuration
@EnableTransactionManagement
@EnableJpaRepositories(basePackages = "net.dravevan.data.repository",
        considerNestedRepositories = true)
public class SpringDataConfiguration {

    private static final String ENTITY_PACKAGE_TO_SCAN = "net.dravevan.data.schema";

    /**
     * Turns Hibernate exceptions into Spring's DataAccessException hierarchy.
     */
    @Bean
    PersistenceExceptionTranslator hibernateExceptionTranslator() {
        return new HibernateExceptionTranslator();
    }

    @Bean
    JpaTransactionManager transactionManager() {
        final JpaTransactionManager jpaTransactionManager = new JpaTransactionManager();
        // Permits NESTED propagation, which JpaTransactionManager implements with JDBC savepoints.
        jpaTransactionManager.setNestedTransactionAllowed(true);
        return jpaTransactionManager;
    }

    @Bean
    LocalContainerEntityManagerFactoryBean entityManagerFactory() {
        final LocalContainerEntityManagerFactoryBean entityManagerFactoryBean = new LocalContainerEntityManagerFactoryBean();
        // Entity classes are found by scanning this package, with no persistence.xml.
        entityManagerFactoryBean.setPackagesToScan(ENTITY_PACKAGE_TO_SCAN);
        entityManagerFactoryBean.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
        // dataSource() is a plain private method, not a bean, so each call creates a new pool. It
        // is called once here.
        entityManagerFactoryBean.setDataSource(dataSource());
        return entityManagerFactoryBean;
    }

    /**
     * Creates the internal in-memory HSQL datasource.
     * JDBC URL, username and password are taken from the InMemoryHsqlConfig.
     *
     * @return hikari data source in-memory hsql instance
     */
    private HikariDataSource dataSource() {
        // The connection always targets in-memory HSQL, whatever server config classes exist
        // elsewhere.
        final AbstractDatabaseConfig config = new InMemoryHsqlConfig();
        // A pool built with the no-argument constructor starts on its first getConnection call.
        final HikariDataSource dataSource = new HikariDataSource();

        dataSource.setJdbcUrl(config.getUrl());
        dataSource.setUsername(config.getUser());
        dataSource.setPassword(config.getPassword());

        return dataSource;
    }
}
