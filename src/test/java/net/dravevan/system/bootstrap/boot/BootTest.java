/*
 * Runs the boot chain against a config file in a fresh temporary directory and checks where it
 * stops. Each test builds the same six steps and adds them to a Boot. The Boot's listener records
 * every step handed to it in started, and the BootEvents bean collects every boot event published
 * through the Spring context. The three cases are a missing database, a valid HSQL database and an
 * unknown database type. Each compares the started steps, the events, the final state and the
 * wizard flag.
 */
package net.dravevan.system.bootstrap.boot;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dravevan.business.file.DefaultDravevanConfigFile;
import net.dravevan.business.file.DravevanConfigFile;
import net.dravevan.business.file.cfg.DravevanConfigProperties;
import net.dravevan.business.file.cfg.FileConfiguration;
import net.dravevan.data.DataAutoConfiguration;
import net.dravevan.data.database.Database;
import net.dravevan.data.database.config.HsqlConfig;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.system.bootstrap.AbstractStep;
import net.dravevan.system.bootstrap.boot.event.AbstractBootEvent;
import net.dravevan.system.bootstrap.boot.event.BootFinishEvent;
import net.dravevan.system.bootstrap.boot.event.BootStepFailedEvent;
import net.dravevan.system.bootstrap.boot.event.BootStepSucceedEvent;
import net.dravevan.system.bootstrap.boot.step.ConfigFileAccessibilityBootStep;
import net.dravevan.system.bootstrap.boot.step.DatabaseConfigValidationBootStep;
import net.dravevan.system.bootstrap.boot.step.DatabaseConnectionCheckBootStep;
import net.dravevan.system.bootstrap.boot.step.DatabaseUpdateBootStep;
import net.dravevan.system.bootstrap.boot.step.EncryptionKeyValidationBootStep;
import net.dravevan.system.bootstrap.boot.step.LoggingPathAccessibilityBootStep;
import net.dravevan.unsorted.ErrorCode;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.event.EventListener;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

import software.pritanor.config.ConfigFileProperties;

/**
 * The boot chain, built in the order BootConfiguration builds it, runs its steps one after the
 * other and hands over to the setup wizard when there is no database to use.
 */
@SpringJUnitConfig({DataAutoConfiguration.class, BootTest.BootEvents.class})
@TestPropertySource(properties = {
        "dravevan.server.database.ddl-auto=validate",
        "dravevan.server.database.show-sql=false",
        "dravevan.server.database.format-sql=false",
        "dravevan.server.database.use-sql-comments=false",
        "dravevan.server.database.generate-statistics=false",
        "dravevan.server.database.ignore-explicit-for-joined-discriminator=true",
        "dravevan.server.database.pool-min-idle=1",
        "dravevan.server.database.pool-max-size=4",
        "dravevan.server.database.connection-timeout=10000",
        "dravevan.server.database.validation-timeout=5000",
        "dravevan.server.database.initialization-fail-timeout=1",
        "dravevan.server.database.idle-timeout=600000",
        "dravevan.server.database.max-lifetime=1800000"})
class BootTest {

    @TempDir
    Path directory;

    @Autowired
    private ApplicationContext appContext;

    @Autowired
    private Database database;

    @Autowired
    private RepositoryProvider repositoryProvider;

    @Autowired
    private BootEvents events;

    private final List<AbstractStep> started = new CopyOnWriteArrayList<>();

    private ConfigFileProperties configFileProperties;

    private DravevanConfigFile configFile;

    private List<AbstractStep> steps;

    private Boot boot;

    @BeforeEach
    void buildTheChain() {
        // BootEvents is a singleton in the context that all tests of this class reuse. Its list
        // must be emptied before each chain is built, or a test would also count the events of the
        // test before it.
        events.received.clear();

        final DravevanConfigProperties properties = new DravevanConfigProperties();
        // The properties point into the per-test temporary directory, so every test begins without
        // any earlier test's file.
        properties.setPath(directory.resolve("dravevan.properties").toString());
        final FileConfiguration.CommonConfigConfiguration files = new FileConfiguration.CommonConfigConfiguration();
        // Goes through the configuration's factory method, so the properties object is built the
        // way that configuration builds it rather than by hand.
        configFileProperties = files.configFileProperties(files.factory(properties));
        configFile = DefaultDravevanConfigFile.builder().configFileProperties(configFileProperties).build();

        // The order matters: the assertions compare started against prefixes of this list. For
        // example, subList(0, 3) means the two accessibility checks and the database config
        // validation.
        steps = List.of(
                new ConfigFileAccessibilityBootStep(configFile),
                new LoggingPathAccessibilityBootStep(appContext),
                new DatabaseConfigValidationBootStep(configFile),
                new DatabaseConnectionCheckBootStep(database),
                new DatabaseUpdateBootStep(database),
                new EncryptionKeyValidationBootStep(database, repositoryProvider.lookup(GroupRepository.class)));

        // The single listener appends each step it is given to started. CopyOnWriteArrayList keeps
        // those appends and the later reads consistent whichever thread makes them.
        boot = new Boot(appContext, List.of(started::add));
        steps.forEach(boot::addStep);
        // init runs only after every step has been added; each test then calls boot() on the
        // prepared chain.
        boot.init();
    }

    @Test
    void handsToTheWizardRightAfterReadingAConfigFileWithoutDatabase() {
        // No file has been created or saved here, so the chain has no database config to read.
        boot.boot();

        // Three steps start and three events arrive. The first two events are success events. The
        // third is the finish event, not a success event for the third step, and it carries the
        // wizard flag.
        assertThat(started).containsExactlyElementsOf(steps.subList(0, 3));
        assertThat(events.received).hasSize(3);
        assertThat(events.received.subList(0, 2)).allMatch(BootStepSucceedEvent.class::isInstance);
        assertThat(((BootFinishEvent) events.received.get(2)).isWizardRequired()).isTrue();
        assertThat(boot.getState()).isEqualTo(BootState.FINISHED);
        assertThat(boot.isWizardRequired()).isTrue();
    }

    @Test
    void preparesTheConfiguredDatabaseAndHandsToTheWizardWhileItHoldsNoData() throws Exception {
        // Creating the file and saving an HSQL config under the temporary directory gives the
        // three database steps a database to validate, connect to and update.
        configFile.init();
        configFile.saveDatabaseConfig(new HsqlConfig(directory.resolve("db").resolve("dravevan").toString(), "boot-test-key"));

        boot.boot();

        // All six steps start. Afterwards the group count is zero, and the wizard is still
        // required at the same time.
        assertThat(started).containsExactlyElementsOf(steps);
        // Only the last event is checked here, so the number of success events before it does not
        // matter.
        assertThat(events.received.get(events.received.size() - 1)).isInstanceOf(BootFinishEvent.class);
        assertThat(boot.isWizardRequired()).isTrue();
        assertThat(repositoryProvider.lookup(GroupRepository.class).count()).isZero();
    }

    @Test
    void stopsAtTheFailedStepWithItsErrorCode() throws Exception {
        configFile.init();
        configFile.saveDatabaseConfig(new HsqlConfig(directory.resolve("db").resolve("dravevan").toString(), "boot-test-key"));
        // a database type the program does not know
        configFileProperties.save("database.type", "ORACLE");

        boot.boot();

        // The third step fails, so steps four to six never start. The last event is a failure
        // event, the state is ERROR and getCurrent is the failed step with its error code. The
        // wizard flag stays false.
        assertThat(started).containsExactlyElementsOf(steps.subList(0, 3));
        assertThat(events.received.get(events.received.size() - 1)).isInstanceOf(BootStepFailedEvent.class);
        assertThat(boot.getState()).isEqualTo(BootState.ERROR);
        assertThat(boot.getCurrent()).isSameAs(steps.get(2));
        assertThat(boot.getCurrent().getErrorCode()).isEqualTo(ErrorCode.PROP_FILE_DB_TYPE_UNKNOWN);
        assertThat(boot.isWizardRequired()).isFalse();
    }

    // Listed in the test context configuration so its listener method receives every
    // AbstractBootEvent published through the same context the Boot is given.
    static class BootEvents {

        private final List<AbstractBootEvent> received = new CopyOnWriteArrayList<>();

        @EventListener
        void on(final AbstractBootEvent event) {
            received.add(event);
        }
    }
}
