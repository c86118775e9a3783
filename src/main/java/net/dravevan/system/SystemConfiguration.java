/*
 * Registers the StateManager and the system state beans, building each state with that manager
 * plus the collaborator it drives. Those collaborators are the boot and wizard components, the
 * settings repository and Dravevan, or the scheduler and database. The active profile decides
 * which license-error state exists. The nested configuration builds the Dravevan implementation
 * from properties, the config file, the licensing client, the database, the group repository, a
 * SemVer comparator, the license lock and the syncer.
 */
package net.dravevan.system;

import lombok.RequiredArgsConstructor;

import net.dravevan.business.file.DravevanConfigFile;
import net.dravevan.business.sync.license.LicenseSyncer;
import net.dravevan.business.version.SemVerVersionComparatorAdapter;
import net.dravevan.DravevanProperties;
import net.dravevan.data.database.Database;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.data.repository.system.settings.SystemSettingsRepository;
import net.dravevan.system.bootstrap.boot.Boot;
import net.dravevan.system.bootstrap.wizard.Wizard;
import net.dravevan.system.service.ServiceRegistry;
import net.dravevan.system.state.AbstractConfirmationState;
import net.dravevan.system.state.AbstractErrorState;
import net.dravevan.system.state.AbstractNormalState;
import net.dravevan.system.state.StateManager;
import net.dravevan.system.state.states.BootState;
import net.dravevan.system.state.states.DatabaseErrorState;
import net.dravevan.system.state.states.LicenseKeyConfirmationState;
import net.dravevan.system.state.states.LicenseKeyErrorState;
import net.dravevan.system.state.states.LicensingOfflineState;
import net.dravevan.system.state.states.OfflineLicenseKeyErrorState;
import net.dravevan.system.state.states.OkState;
import net.dravevan.system.state.states.WizardState;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Profile;

import software.pritanor.scheduler.Scheduler;
import software.pritanor.dravevan.licensing.LicenseOperationLock;
import software.pritanor.dravevan.licensing.spi.LicensingClient;

/**
 * Wires the system state beans. The Dravevan bean lives in the imported nested class because this
 * class takes Dravevan through its constructor. Spring cannot inject into a configuration class a
 * bean that the same class defines.
 */
@Configuration
@Import({ SystemConfiguration.DravevanConfiguration.class })
@RequiredArgsConstructor
public class SystemConfiguration {

    // All eight final fields are filled through the Lombok-generated constructor, so Spring
    // resolves them before any bean method here runs.
    private final ApplicationContext appContext;
    private final Scheduler scheduler;
    private final RepositoryProvider repositoryProvider;
    private final ServiceRegistry serviceRegistry;
    private final Database database;
    private final Dravevan dravevan;
    private final Boot boot;
    private final Wizard wizard;

    // The other bean methods call stateManager() directly. Because this is a full Configuration
    // class, Spring's proxy returns the one singleton from those calls, so every state shares the
    // same manager.
    @Bean
    public StateManager stateManager() {
        return new StateManager(appContext, serviceRegistry);
    }

    // okState, wizardState and bootState all share the AbstractNormalState type, so a consumer has
    // to select one by bean name or inject them as a collection.
    @Bean
    AbstractNormalState okState() {
        return new OkState(this.stateManager(), this.repositoryProvider.lookup(SystemSettingsRepository.class),
                this.dravevan);
    }

    @Bean
    AbstractNormalState wizardState() {
        return new WizardState(this.stateManager(), this.wizard);
    }

    @Bean
    AbstractNormalState bootState() {
        return new BootState(this.stateManager(), this.boot);
    }

    @Bean
    AbstractConfirmationState licenseConfirmationState() {
        return new LicenseKeyConfirmationState(this.stateManager());
    }

    // The two Profile conditions are opposite, so exactly one license-error bean exists: this one
    // without the offline-licensing profile, and the offline variant with it.
    @Bean
    @Profile("!offline-licensing")
    AbstractErrorState licenseErrorState() {
        return new LicenseKeyErrorState(stateManager());
    }

    @Bean
    @Profile("offline-licensing")
    AbstractErrorState offlineLicenseErrorState() {
        return new OfflineLicenseKeyErrorState(this.stateManager());
    }

    @Bean
    AbstractErrorState licensingOfflineState() {
        return new LicensingOfflineState(this.stateManager());
    }

    // Gets the scheduler and database in addition to the manager, which the other error states do
    // not receive.
    @Bean
    AbstractErrorState databaseErrorState() {
        return DatabaseErrorState.builder()
                .manager(this.stateManager())
                .scheduler(this.scheduler)
                .database(this.database)
                .build();
    }

    // Spring picks this class up through the Import on the outer class and fills its nine fields
    // by constructor injection.
    @Configuration
    @RequiredArgsConstructor
    static class DravevanConfiguration {

        private final ApplicationContext appContext;
        private final DravevanProperties dravevanProperties;
        private final DravevanConfigFile dravevanConfigFile;
        private final LicensingClient licensingClient;
        private final Scheduler scheduler;
        private final RepositoryProvider repositoryProvider;
        private final Database database;
        private final LicenseOperationLock lock;
        private final LicenseSyncer licenseSyncer;

        /**
         * As a singleton bean it is built once, so the comparator adapter and the group repository
         * lookup are created a single time for the whole context.
         */
        @Bean
        Dravevan dravevan() {
            return new DravevanImpl(
                    this.appContext,
                    this.dravevanProperties,
                    this.dravevanConfigFile,
                    this.database,
                    this.licensingClient,
                    this.repositoryProvider.lookup(GroupRepository.class),
                    new SemVerVersionComparatorAdapter(),
                    this.lock,
                    this.licenseSyncer);
        }
    }
}
