package software.pritanor.dravevan.aaa.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import net.dravevan.data.DataProperties;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.account.SystemAccountRepository;
import net.dravevan.data.repository.account.accounting.AccountingRepository;
import net.dravevan.data.repository.account.ldap.LDAPConfigRepository;
import net.dravevan.data.repository.account.radius.RadiusConfigRepository;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.account.accounting.AccountingRecordEntity;
import net.dravevan.data.schema.account.ldap.LDAPConfigEntity;
import net.dravevan.data.schema.account.radius.RadiusConfigEntity;
import net.dravevan.data.schema.system.GroupEntity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.event.EventListener;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.security.crypto.argon2.Argon2PasswordEncoder;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.transaction.annotation.EnableTransactionManagement;

import software.pritanor.dravevan.aaa.spi.DravevanAAAService;
import software.pritanor.dravevan.aaa.spi.event.AbstractDravevanAAAEvent;
import software.pritanor.dravevan.aaa.spi.event.DravevanRadiusUnreachableEvent;
import software.pritanor.dravevan.aaa.spi.event.DravevanUserLoginFailedEvent;
import software.pritanor.dravevan.aaa.spi.event.DravevanUserLoginSuccessfulEvent;
import software.pritanor.dravevan.aaa.spi.event.DravevanUserLogoutEvent;
import software.pritanor.dravevan.aaa.spi.use_case.ldap.LDAPConfigEndpoint;
import software.pritanor.dravevan.aaa.spi.use_case.ldap.test.LDAPConfigTestCommand;
import software.pritanor.dravevan.common.aaa.spi.data.AuthenticationType;
import software.pritanor.dravevan.common.aaa.spi.data.LDAPSecurity;
import software.pritanor.dravevan.common.aaa.spi.data.RadiusAuthProtocol;
import software.pritanor.dravevan.common.aaa.spi.data.Role;
import software.pritanor.dravevan.persistence.impl.querydsl.PersistenceQueryDslAutoConfiguration;
import software.pritanor.dravevan.persistence.spi.account.SystemAccount;
import software.pritanor.jpa.CryptoAttributeConverter;

/**
 * Sign-in through the program's AAA service against the test LDAP and RADIUS servers that .ci/run
 * starts on loopback (configuration in src/test/resources/aaa).
 */
@SpringJUnitConfig(DravevanAAAServiceTest.TestContext.class)
@ActiveProfiles("composite")
@TestPropertySource(properties = {
        "dravevan.server.aaa.radius-nas-id=dravevan",
        "dravevan.server.aaa.radius-timeout=2000",
        "dravevan.server.aaa.radius-retry-count=1"})
class DravevanAAAServiceTest {

    private static final String IP_ADDRESS = "192.0.2.10";

    /**
     * The AAA module as the program imports it, over the persistence services and the
     * net.dravevan.data repositories on an in-memory HSQL database whose schema Hibernate creates
     * from the entities.
     */
    @Configuration
    @EnableAspectJAutoProxy(proxyTargetClass = true)
    @EnableTransactionManagement
    @EnableJpaRepositories(basePackages = "net.dravevan.data.repository", considerNestedRepositories = true)
    @ComponentScan("net.dravevan.data.repository")
    @EnableConfigurationProperties(DataProperties.class)
    @PropertySource("classpath:data.properties")
    @Import({PersistenceQueryDslAutoConfiguration.class, DravevanAAAAutoConfiguration.class})
    static class TestContext {

        @Bean
        DataSource dataSource() {
            return new EmbeddedDatabaseBuilder().setType(EmbeddedDatabaseType.HSQL).generateUniqueName(true).build();
        }

        @Bean
        LocalContainerEntityManagerFactoryBean entityManagerFactory(DataSource dataSource) {
            LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
            factory.setDataSource(dataSource);
            factory.setPackagesToScan("net.dravevan.data.schema");
            factory.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
            factory.getJpaPropertyMap().put("hibernate.hbm2ddl.auto", "create-drop");
            return factory;
        }

        @Bean
        JpaTransactionManager transactionManager(EntityManagerFactory entityManagerFactory) {
            return new JpaTransactionManager(entityManagerFactory);
        }

        @Bean
        Events events() {
            return new Events();
        }
    }

    static class Events {
        final List<AbstractDravevanAAAEvent> published = new CopyOnWriteArrayList<>();

        @EventListener
        void on(AbstractDravevanAAAEvent event) {
            published.add(event);
        }

        <T> List<T> of(Class<T> type) {
            return published.stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
        }
    }

    @Autowired DravevanAAAService aaaService;
    @Autowired LDAPConfigEndpoint ldapConfigEndpoint;
    @Autowired SystemAccountRepository accountRepository;
    @Autowired AccountingRepository accountingRepository;
    @Autowired LDAPConfigRepository ldapConfigRepository;
    @Autowired RadiusConfigRepository radiusConfigRepository;
    @Autowired GroupRepository groupRepository;
    @Autowired Events events;

    private GroupEntity group;

    @BeforeAll
    static void databaseKey() {
        CryptoAttributeConverter.setEncryptionPassword("aaa-test-key");
    }

    @BeforeEach
    void clean() {
        accountingRepository.deleteAll();
        accountRepository.deleteAll();
        ldapConfigRepository.deleteAll();
        radiusConfigRepository.deleteAll();
        groupRepository.deleteAll();
        events.published.clear();

        group = new GroupEntity();
        group.setLicenseKey("test");
        group = groupRepository.save(group);
    }

    @Test
    void signsInAndOutWithLocalAccount() throws Exception {
        localAccount("admin", "admin-pw", new Argon2PasswordEncoder(), true);
        String session = UUID.randomUUID().toString();

        SystemAccount account = aaaService.login("admin", "admin-pw", session, IP_ADDRESS);

        assertEquals("admin", account.getUsername());
        assertEquals("admin", events.of(DravevanUserLoginSuccessfulEvent.class).get(0).getAccountModel().getUsername());
        AccountingRecordEntity record = accountingRepository.findBySessionId(session);
        assertEquals(AuthenticationType.LOCAL, record.getAuthenticatedBy());
        assertNull(record.getSessionEnd());

        aaaService.logout("admin", session, 60, false);

        assertNotNull(accountingRepository.findBySessionId(session).getSessionEnd());
        assertFalse(events.of(DravevanUserLogoutEvent.class).get(0).isSessionExpired());
    }

    @Test
    void bcryptPasswordIsMigratedToArgon2AtSignIn() throws Exception {
        localAccount("old", "old-password", new BCryptPasswordEncoder(), false);

        assertNotNull(aaaService.login("old", "old-password", UUID.randomUUID().toString(), IP_ADDRESS));

        SystemAccountEntity stored = accountRepository.findByUsername("old");
        assertTrue(stored.isPasswordMigrated());
        assertTrue(new Argon2PasswordEncoder().matches("old-password", stored.getPassword()));
    }

    @ParameterizedTest
    @EnumSource(LDAPSecurity.class)
    void signsInWithLdapAccount(LDAPSecurity security) throws Exception {
        ldapConfig(true, security);
        remoteAccount("ldapuser", AuthenticationType.LDAP);

        assertNotNull(aaaService.login("ldapuser", "ldap-secret", UUID.randomUUID().toString(), IP_ADDRESS));
        assertNull(aaaService.login("ldapuser", "wrong", UUID.randomUUID().toString(), IP_ADDRESS));
    }

    @Test
    void ldapRefusesUserOutsideFilterAndDisabledConfiguration() throws Exception {
        ldapConfig(true, LDAPSecurity.NONE);
        remoteAccount("ldapguest", AuthenticationType.LDAP);
        remoteAccount("ldapuser", AuthenticationType.LDAP);

        // ldapguest has the right password but is no inetOrgPerson
        assertNull(aaaService.login("ldapguest", "guest-secret", UUID.randomUUID().toString(), IP_ADDRESS));

        ldapConfig(false, LDAPSecurity.NONE);
        assertNull(aaaService.login("ldapuser", "ldap-secret", UUID.randomUUID().toString(), IP_ADDRESS));
    }

    @Test
    void ldapAccountIsRefusedWhileNoLdapConfigurationIsStored() throws Exception {
        remoteAccount("ldapuser", AuthenticationType.LDAP);

        assertNull(aaaService.login("ldapuser", "ldap-secret", UUID.randomUUID().toString(), IP_ADDRESS));
    }

    @Test
    void testsLdapConfiguration() {
        LDAPConfigTestCommand valid = LDAPConfigTestCommand.builder().username("ldapuser").password("ldap-secret").build();
        // tried before any configuration is saved, the stored defaults fail the test
        ldapConfigRepository.deleteAll();
        ldapConfigRepository.save(new LDAPConfigEntity());
        assertFalse(ldapConfigEndpoint.testLdapConfig(valid, new DravevanUser()).getData());

        // a configuration is tried out before it is enabled
        ldapConfig(false, LDAPSecurity.START_TLS);

        assertTrue(ldapConfigEndpoint.testLdapConfig(valid, new DravevanUser()).getData());
        assertFalse(ldapConfigEndpoint.testLdapConfig(
                LDAPConfigTestCommand.builder().username("ldapuser").password("wrong").build(), new DravevanUser()).getData());
    }

    @ParameterizedTest
    @EnumSource(RadiusAuthProtocol.class)
    void signsInWithRadiusAccount(RadiusAuthProtocol protocol) throws Exception {
        radiusConfig(protocol, 18120);
        remoteAccount("radiususer", AuthenticationType.RADIUS);
        String session = UUID.randomUUID().toString();

        assertNotNull(aaaService.login("radiususer", "radius-secret-pw", session, IP_ADDRESS));
        assertEquals(AuthenticationType.RADIUS, accountingRepository.findBySessionId(session).getAuthenticatedBy());
        assertNull(aaaService.login("radiususer", "wrong", UUID.randomUUID().toString(), IP_ADDRESS));
    }

    @Test
    void unreachableRadiusServerRefusesAndIsReported() throws Exception {
        radiusConfig(RadiusAuthProtocol.PAP, 18190);
        remoteAccount("radiususer", AuthenticationType.RADIUS);

        assertNull(aaaService.login("radiususer", "radius-secret-pw", UUID.randomUUID().toString(), IP_ADDRESS));
        assertEquals(1, events.of(DravevanRadiusUnreachableEvent.class).size());
    }

    @Test
    void failedSignInIsRefusedAndRecorded() throws Exception {
        localAccount("admin", "admin-pw", new Argon2PasswordEncoder(), true);
        String session = UUID.randomUUID().toString();

        assertNull(aaaService.login("admin", "wrong-pw", session, IP_ADDRESS));

        DravevanUserLoginFailedEvent failed = events.of(DravevanUserLoginFailedEvent.class).get(0);
        assertEquals("admin", failed.getUsername());
        assertEquals(IP_ADDRESS, failed.getIpAddress());
        assertTrue(events.of(DravevanUserLoginSuccessfulEvent.class).isEmpty());
        assertNull(accountingRepository.findBySessionId(session));
    }

    /**
     * A local account stores the hash and the length of its password, as the user management does.
     */
    private void localAccount(String username, String password, PasswordEncoder encoder, boolean migrated) {
        SystemAccountEntity account = new SystemAccountEntity(username, encoder.encode(password), Role.ADMINISTRATOR);
        account.setPasswordLength(String.valueOf(password.length()));
        account.setPasswordMigrated(migrated);
        save(account, AuthenticationType.LOCAL);
    }

    private void remoteAccount(String username, AuthenticationType authType) {
        SystemAccountEntity account = new SystemAccountEntity(username, null, Role.ADMINISTRATOR);
        account.setPasswordMigrated(false);
        save(account, authType);
    }

    private void save(SystemAccountEntity account, AuthenticationType authType) {
        account.setAuthType(authType);
        account.setGroup(group);
        accountRepository.save(account);
    }

    private void ldapConfig(boolean enabled, LDAPSecurity security) {
        ldapConfigRepository.deleteAll();
        LDAPConfigEntity config = new LDAPConfigEntity();
        config.setEnabled(enabled);
        config.setServerAddress("127.0.0.1");
        config.setPort(security == LDAPSecurity.LDAPS ? 6636 : 3389);
        config.setSecurity(security);
        config.setSkipCertCheck(true);
        config.setAccessUser("cn=reader,dc=dravevan,dc=test");
        config.setAccessPassword("reader-secret");
        config.setBaseDn("dc=dravevan,dc=test");
        config.setUserIdentifier("uid");
        config.setFilter("objectClass=inetOrgPerson");
        ldapConfigRepository.save(config);
    }

    private void radiusConfig(RadiusAuthProtocol protocol, int authPort) {
        RadiusConfigEntity config = new RadiusConfigEntity();
        config.setEnabled(true);
        config.setServerAddress("127.0.0.1");
        config.setSharedSecret("radius-secret");
        config.setAuthPort(authPort);
        config.setAcctPort(authPort + 1);
        config.setAuthProtocol(protocol);
        config.setGroup(group);
        radiusConfigRepository.save(config);
    }
}
