/*
 * Sets up the JPA infrastructure. Spring Data repositories, nested ones included, are scanned in
 * the listed packages. A Hibernate-backed entity manager factory scans net.dravevan.schema for
 * entities, and a nested-capable transaction manager and a Hibernate exception translator are
 * added. The data source is a Hikari pool for the in-memory HSQL settings; it is created inside
 * entityManagerFactory() and kept in a field so destroy() can close it when the context shuts
 * down.
 */
package net.dravevan.business.database.cfg;

import com.zaxxer.hikari.HikariDataSource;

import net.dravevan.database.AbstractDatabaseConfig;
import net.dravevan.database.InMemoryHsqlConfig;

import org.springframework.beans.factory.DisposableBean;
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
 * Spring Data configuration holder class. A default is set up using embedded in-memory HSQLDB.
 */

@Configuration
@EnableTransactionManagement
@EnableJpaRepositories(
        considerNestedRepositories = true,
        basePackages = {
                "net.dravevan.business.database",
                "net.dravevan._new.application.backup.adapter.persistence.impl.repository",
                "net.dravevan._new.application.push.adapter.persistence.impl.repository",
                "net.dravevan._new.application.sync.adapter.persistence.impl.repository",
                "net.dravevan._new.application.zone.adapter.persistence.impl.repository",
                "net.dravevan._new.application.credentials.adapter.persistence.impl.repository",
                "net.dravevan._new.application.cli_mode_change_password.adapter.persistence.impl.repository",
                "net.dravevan._new.application.tag.adapter.persistence.impl.repository",
                "net.dravevan._new.application.api_token.adapter.persistence.impl.repository"
        }
)
public class SpringDataConfiguration implements DisposableBean {

    /**
     * Package to scan (use to get Hibernate entity classes) when building EntityManagerFactory
     */
    private static final String ENTITY_PACKAGE_TO_SCAN = "net.dravevan.schema";

    // Null until entityManagerFactory() runs; only that method assigns it.
    private HikariDataSource pool;

    @Bean
    PersistenceExceptionTranslator hibernateExceptionTranslator(){
        return new HibernateExceptionTranslator();
    }

    @Bean
    JpaTransactionManager transactionManager() {
        JpaTransactionManager jpaTransactionManager = new JpaTransactionManager();
        // Permits nested transaction propagation, which JpaTransactionManager implements with JDBC
        // savepoints.
        jpaTransactionManager.setNestedTransactionAllowed(true);
        return jpaTransactionManager;
    }

    @Bean
    LocalContainerEntityManagerFactoryBean entityManagerFactory() {
        LocalContainerEntityManagerFactoryBean entityManagerFactoryBean = new LocalContainerEntityManagerFactoryBean();
        entityManagerFactoryBean.setPackagesToScan(ENTITY_PACKAGE_TO_SCAN);
        entityManagerFactoryBean.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
        // Stored in the field before use so the same pool handed to Hibernate is the one closed in
        // destroy().
        pool = dataSource();
        entityManagerFactoryBean.setDataSource(pool);
        return entityManagerFactoryBean;
    }

    // Each call builds a new pool; it is called only from entityManagerFactory(), so one pool
    // exists per configuration instance.
    private HikariDataSource dataSource() {
        AbstractDatabaseConfig config = new InMemoryHsqlConfig();
        HikariDataSource dataSource = new HikariDataSource();
        dataSource.setJdbcUrl(config.getUrl());
        dataSource.setUsername(config.getUser());
        dataSource.setPassword(config.getPassword());
        return dataSource;
    }

    @Override
    public void destroy() {
        // Guards shutdown before the entity manager factory bean was ever created, when no pool
        // exists.
        if (pool != null) {
            pool.close();
        }
    }
}
