/*
 * Spring configuration that builds the singleton Boot and every step it runs, wiring each step
 * with the infrastructure beans and repositories it needs. The boot bean adds eleven steps in a
 * fixed order and calls init, so the Boot it returns is already INITIALIZED and its shared context
 * is in place. The step factories are @Bean methods that boot and internalInitialization call
 * directly. Because the class is a full @Configuration, those calls return the container's
 * singletons rather than new objects. The licence step comes from a nested configuration that
 * picks an online or an offline implementation according to the active profile.
 */
package net.dravevan.system.bootstrap.boot;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import net.dravevan.business.core.CoreApi;
import net.dravevan.business.core.CoreProperties;
import net.dravevan.business.file.DravevanConfigFile;
import net.dravevan.data.database.Database;
import net.dravevan.data.database.DefaultEntitiesValidator;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.backup.BackupRepository;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.device.device_history_job.DeviceHistoryJobRepository;
import net.dravevan.data.repository.job.push.history_job.PushHistoryJobRepository;
import net.dravevan.data.repository.job.retention.HistoryJobsRetentionRepository;
import net.dravevan.data.repository.job.scan.history_job.ScanHistoryJobRepository;
import net.dravevan.data.repository.job.sync.import_history_job.ImportHistoryJobRepository;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.data.repository.system.settings.SystemSettingsRepository;
import net.dravevan.data.repository.system.update.patches_usage.PatchesUsageRepository;
import net.dravevan.data.repository.zone.ZoneRepository;
import net.dravevan.system.bootstrap.boot.migration.MigrationProcessor;
import net.dravevan.system.bootstrap.boot.patch.BackupsDuplicityPatch;
import net.dravevan.system.bootstrap.boot.patch.BackupsLineEndingsPatch;
import net.dravevan.system.bootstrap.boot.patch.BackupsTrailingWhitespacePatch;
import net.dravevan.system.bootstrap.boot.patch.DataPatch;
import net.dravevan.system.bootstrap.boot.patch.DataPatcher;
import net.dravevan.system.bootstrap.boot.step.AbstractLicenceValidationStep;
import net.dravevan.system.bootstrap.boot.step.BootTcpServerStartBootStep;
import net.dravevan.system.bootstrap.boot.step.ConfigFileAccessibilityBootStep;
import net.dravevan.system.bootstrap.boot.step.DatabaseConfigValidationBootStep;
import net.dravevan.system.bootstrap.boot.step.DatabaseConnectionCheckBootStep;
import net.dravevan.system.bootstrap.boot.step.DatabaseDataValidationBootStep;
import net.dravevan.system.bootstrap.boot.step.DatabaseUpdateBootStep;
import net.dravevan.system.bootstrap.boot.step.EncryptionKeyValidationBootStep;
import net.dravevan.system.bootstrap.boot.step.InternalInitializationBootStep;
import net.dravevan.system.bootstrap.boot.step.LicenseKeyValidationBootStep;
import net.dravevan.system.bootstrap.boot.step.LoggingPathAccessibilityBootStep;
import net.dravevan.system.bootstrap.boot.step.MigrationStepBootStep;
import net.dravevan.system.bootstrap.boot.step.OfflineLicenseKeyValidationBootStep;
import net.dravevan.system.service.ServiceRegistry;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Profile;

import software.pritanor.core.backup.filter.CompositeBackupFilterRegistry;
import software.pritanor.dravevan.licensing.spi.LicensingClient;
import net.dravevan.ssl.SslFactoryProvider;

/**
 * Lombok generates a constructor over all final fields, so every dependency below is injected
 * through the constructor.
 */
@RequiredArgsConstructor
@Configuration
@Import(BootConfiguration.LicenseValidationConfiguration.class)
public class BootConfiguration {

    private final ApplicationContext appContext;
    private final DravevanConfigFile dravevanConfigFile;
    private final CoreApi coreApi;
    private final CoreProperties coreProperties;
    private final SslFactoryProvider sslFactoryProvider;
    private final RepositoryProvider repositoryProvider;
    private final DefaultEntitiesValidator defaultEntitiesValidator;
    private final ServiceRegistry serviceRegistry;
    private final Database database;
    private final MigrationProcessor migrationProcessor;
    /**
     * Only one implementation exists at runtime; LicenseValidationConfiguration supplies it
     * according to the offline-licensing profile.
     */
    private final AbstractLicenceValidationStep licenceValidationStep;
    /**
     * Every BootStepLifecycleListener bean, handed to Boot and called before each step runs.
     */
    private final List<BootStepLifecycleListener> bootStepLifecycleListeners;
    private final CompositeBackupFilterRegistry compositeBackupFilterRegistry;

    @Bean
    Boot boot() {
        // Boot runs the steps in the order they are added here and stops at the first failure, so
        // moving a line changes which steps have already succeeded when a given step runs.
        Boot boot = new Boot(this.appContext, this.bootStepLifecycleListeners);

        boot.addStep(configFileAccessibility());
        boot.addStep(loggingPathAccessibility());
        boot.addStep(databaseConfigValidation());
        boot.addStep(databaseConnectionCheck());
        boot.addStep(databaseUpdate());
        boot.addStep(encryptionKeyValidation());
        boot.addStep(databaseDataValidation());
        boot.addStep(internalInitialization());
        // Injected rather than built by a local factory method, because the licence step that
        // applies depends on the active profile.
        boot.addStep(this.licenceValidationStep);
        boot.addStep(bootMigrationStep());
        boot.addStep(bootTcpServerStart());

        // init must come after the last addStep, since it passes the shared context only to steps
        // already in the chain.
        boot.init();

        return boot;
    }

    @Bean
    public ConfigFileAccessibilityBootStep configFileAccessibility() {
        return new ConfigFileAccessibilityBootStep(this.dravevanConfigFile);
    }

    @Bean
    public LoggingPathAccessibilityBootStep loggingPathAccessibility() {
        // Unlike the other steps, this step receives the whole application context rather than a
        // single service.
        return new LoggingPathAccessibilityBootStep(this.appContext);
    }

    @Bean
    public DatabaseConfigValidationBootStep databaseConfigValidation() {
        return new DatabaseConfigValidationBootStep(this.dravevanConfigFile);
    }

    @Bean
    public DatabaseConnectionCheckBootStep databaseConnectionCheck() {
        // The connection check and the update step share one Database bean, and the check is added
        // to the chain before the update.
        return new DatabaseConnectionCheckBootStep(this.database);
    }

    @Bean
    public DatabaseUpdateBootStep databaseUpdate() {
        return new DatabaseUpdateBootStep(this.database);
    }

    @Bean
    public EncryptionKeyValidationBootStep encryptionKeyValidation() {
        // Repositories come from the provider's lookup by repository type rather than being
        // injected as fields of this class.
        return new EncryptionKeyValidationBootStep(
                this.database,
                this.repositoryProvider.lookup(GroupRepository.class)
        );
    }

    @Bean
    public DatabaseDataValidationBootStep databaseDataValidation() {
        return new DatabaseDataValidationBootStep(this.defaultEntitiesValidator);
    }

    @Bean
    public InternalInitializationBootStep internalInitialization() {
        // The call to patcher() is an inter-bean call, so this step receives the same DataPatcher
        // singleton that the container exposes as a bean.
        return new InternalInitializationBootStep(
                this.sslFactoryProvider,
                this.coreApi,
                this.serviceRegistry,
                patcher(),
                this.repositoryProvider.lookup(DeviceRepository.class),
                this.repositoryProvider.lookup(SystemSettingsRepository.class),
                this.repositoryProvider.lookup(DeviceHistoryJobRepository.class),
                this.repositoryProvider.lookup(ImportHistoryJobRepository.class),
                this.repositoryProvider.lookup(ScanHistoryJobRepository.class),
                this.repositoryProvider.lookup(PushHistoryJobRepository.class),
                this.repositoryProvider.lookup(HistoryJobsRetentionRepository.class),
                this.repositoryProvider.lookup(ZoneRepository.class));
    }

    @Bean
    public MigrationStepBootStep bootMigrationStep() {
        return new MigrationStepBootStep(this.migrationProcessor);
    }

    @Bean
    public BootTcpServerStartBootStep bootTcpServerStart() {
        // Added last in boot, so the TCP server starts only after licence validation and migration
        // have both succeeded.
        return new BootTcpServerStartBootStep(this.coreApi, this.coreProperties, this.dravevanConfigFile);
    }

    /**
     * Creates the data patcher with all registered data patches
     *
     * @return {@link DataPatcher} instance
     */
    @Bean
    DataPatcher patcher() {

        // LinkedHashSet keeps insertion order, so iterating the set yields the line-endings,
        // duplicity and trailing-whitespace patches in that order. A patch equal to one already
        // present would be dropped from the set.
        final Set<DataPatch> patches = new LinkedHashSet<>();

        // register data patches here in order

        patches
                .add(new BackupsLineEndingsPatch(
                        this.repositoryProvider.lookup(PatchesUsageRepository.class),
                        this.repositoryProvider.lookup(DeviceRepository.class),
                        this.repositoryProvider.lookup(BackupRepository.class)
                ));

        // Unlike the other two patches, this one also receives the composite backup filter
        // registry.
        patches
                .add(new BackupsDuplicityPatch(
                        this.repositoryProvider.lookup(PatchesUsageRepository.class),
                        this.repositoryProvider.lookup(DeviceRepository.class),
                        this.repositoryProvider.lookup(BackupRepository.class),
                        this.compositeBackupFilterRegistry
                ));

        patches
                .add(new BackupsTrailingWhitespacePatch(
                        this.repositoryProvider.lookup(PatchesUsageRepository.class),
                        this.repositoryProvider.lookup(DeviceRepository.class),
                        this.repositoryProvider.lookup(BackupRepository.class)
                ));

        // The patcher gets the ordered patch set together with the group repository.
        return new DataPatcher(this.repositoryProvider.lookup(GroupRepository.class), patches);
    }

    @RequiredArgsConstructor
    @Configuration
    static class LicenseValidationConfiguration {

        private final ApplicationContext appContext;
        private final DravevanConfigFile dravevanConfigFile;
        private final LicensingClient licensingClient;
        private final RepositoryProvider repositoryProvider;

        @Bean
        @Profile("!offline-licensing")
        public AbstractLicenceValidationStep defaultLicenceValidationStep() {
            return new LicenseKeyValidationBootStep(this.appContext,
                    this.dravevanConfigFile,
                    this.licensingClient,
                    this.repositoryProvider.lookup(GroupRepository.class));
        }

        @Bean
        @Profile("offline-licensing")
        public AbstractLicenceValidationStep offlineLicenceValidationStep() {
            // Takes the same four arguments as the online step, so switching profiles changes only
            // which class runs as the licence step.
            return new OfflineLicenseKeyValidationBootStep(this.appContext,
                    this.dravevanConfigFile,
                    this.licensingClient,
                    this.repositoryProvider.lookup(GroupRepository.class));
        }
    }

}
