/*
 * Spring configuration that builds the setup wizard as a lazily created bean and wires its steps
 * into one chain. Each step is its own bean built from injected services. wizard() fetches the
 * steps through the bean methods, links them with addNext, makes certificate loading the initial
 * step, registers all thirteen steps and calls init last. The chain runs from certificates through
 * license check and save, database connection, update and config save, the encryption key and the
 * data check. It then links to default data population, conditioned on no group existing, and to
 * validation of existing data. Both of those lead to internal initialization, then migration, then
 * TCP server start.
 */
package net.dravevan.system.bootstrap.wizard;

import net.dravevan.business.core.CoreApi;
import net.dravevan.business.core.CoreProperties;
import net.dravevan.business.file.DravevanConfigFile;
import net.dravevan.data.database.Database;
import net.dravevan.data.database.DefaultEntitiesValidator;
import net.dravevan.data.database.EntitiesInitializer;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.data.repository.system.settings.SystemSettingsRepository;
import net.dravevan.data.repository.zone.ZoneRepository;
import net.dravevan.system.bootstrap.boot.migration.MigrationProcessor;
import net.dravevan.system.bootstrap.wizard.step.CheckingDatabaseDataWizardStep;
import net.dravevan.system.bootstrap.wizard.step.DatabaseConnectionCheckWizardStep;
import net.dravevan.system.bootstrap.wizard.step.DatabaseUpdateWizardStep;
import net.dravevan.system.bootstrap.wizard.step.InternalInitializationWizardStep;
import net.dravevan.system.bootstrap.wizard.step.LicenseKeyValidationWizardStep;
import net.dravevan.system.bootstrap.wizard.step.LoadingCertificatesWizardStep;
import net.dravevan.system.bootstrap.wizard.step.MigrationStepWizardStep;
import net.dravevan.system.bootstrap.wizard.step.PopulatingDefaultDataWizardStep;
import net.dravevan.system.bootstrap.wizard.step.SavingDatabaseConfigWizardStep;
import net.dravevan.system.bootstrap.wizard.step.SavingLicenseKeyWizardStep;
import net.dravevan.system.bootstrap.wizard.step.SettingEncryptionKeyWizardStep;
import net.dravevan.system.bootstrap.wizard.step.TcpServerStartWizardStep;
import net.dravevan.system.bootstrap.wizard.step.ValidatingExistingDataWizardStep;
import net.dravevan.system.service.ServiceRegistry;
import net.dravevan.ui.view.wizard.support.WizardDataStorage;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;

import software.pritanor.dravevan.licensing.spi.LicensingClient;
import net.dravevan.ssl.SslFactoryProvider;

@Configuration
public class WizardConfiguration {

    /**
     * Collaborators injected through the constructor and handed to the step constructors below;
     * only appContext goes to the Wizard itself.
     */
    private final ApplicationContext appContext;
    private final DravevanConfigFile dravevanConfigFile;
    private final LicensingClient licensingClient;
    private final CoreApi coreApi;
    private final CoreProperties coreProperties;
    private final SslFactoryProvider sslFactoryProvider;
    private final RepositoryProvider repositoryProvider;
    private final DefaultEntitiesValidator defaultEntitiesValidator;
    private final EntitiesInitializer entitiesInitializer;
    private final ServiceRegistry serviceRegistry;
    private final Database database;
    private final MigrationProcessor migrationProcessor;

    /**
     * Lazy, so the storage is created only when it is first requested, which here is when the
     * wizard bean is built.
     */
    @Bean
    @Lazy
    WizardDataStorage wizardDataStorage() {
        return new WizardDataStorage();
    }

    @Bean
    @Lazy
    Wizard wizard() {

        // Calls to @Bean methods inside a @Configuration class go through Spring's proxy, so this
        // call and the step calls below return the container-managed instances, not fresh objects.
        final Wizard wizard = new Wizard(appContext, wizardDataStorage());

        final LoadingCertificatesWizardStep loadingCertificates = loadingCertificates();
        // The locals hold each bean so that the very same instance is both linked into the chain
        // and registered with the wizard.
        final LicenseKeyValidationWizardStep wizardLicenseKeyValidation = wizardLicenseKeyValidation();
        final SavingLicenseKeyWizardStep savingLicenseKey = savingLicenseKey();
        final DatabaseConnectionCheckWizardStep wizardDatabaseConnectionCheck = wizardDatabaseConnectionCheck();
        final DatabaseUpdateWizardStep wizardDatabaseUpdate = wizardDatabaseUpdate();
        final SavingDatabaseConfigWizardStep savingDatabaseConfig = savingDatabaseConfig();
        final SettingEncryptionKeyWizardStep settingEncryptionKey = settingEncryptionKey();
        final CheckingDatabaseDataWizardStep checkingDatabaseDataWizardStep = checkingDatabaseData();
        final PopulatingDefaultDataWizardStep populatingDefaultData = populatingDefaultData();
        final ValidatingExistingDataWizardStep validatingExistingData = validatingExistingData();
        final InternalInitializationWizardStep internalInitializationWizardStep = wizardInternalInitialization();
        final MigrationStepWizardStep migrationStepWizardStep = wizardMigrationStep();
        final TcpServerStartWizardStep wizardTcpServerStart = wizardTcpServerStart();

        // Certificate, license and database steps form a single line, with one addNext per
        // adjacent pair.
        loadingCertificates.addNext(wizardLicenseKeyValidation);
        wizardLicenseKeyValidation.addNext(savingLicenseKey);
        savingLicenseKey.addNext(wizardDatabaseConnectionCheck);

        wizardDatabaseConnectionCheck.addNext(wizardDatabaseUpdate);
        wizardDatabaseUpdate.addNext(savingDatabaseConfig);

        savingDatabaseConfig.addNext(settingEncryptionKey);

        settingEncryptionKey.addNext(checkingDatabaseDataWizardStep);

        // default data is populated only when no group exists yet
        checkingDatabaseDataWizardStep.addNext(populatingDefaultData, () -> repositoryProvider.lookup(GroupRepository.class).count() == 0);

        // Second link from the data check, with no condition; the conditional link to default data
        // population is registered before it.
        checkingDatabaseDataWizardStep.addNext(validatingExistingData);

        // Both data branches link to the same internal initialization instance, so the chain joins
        // again here.
        populatingDefaultData.addNext(internalInitializationWizardStep);

        validatingExistingData.addNext(internalInitializationWizardStep);

        internalInitializationWizardStep.addNext(migrationStepWizardStep);

        migrationStepWizardStep.addNext(wizardTcpServerStart);

        // completeWizard calls run only on this step; every other step has to be reachable from it
        // through the links above.
        wizard.setInitialStep(loadingCertificates);

        // register steps with Wizard so init() and reset() reach them
        wizard.addWizardStep(loadingCertificates);
        wizard.addWizardStep(wizardLicenseKeyValidation);
        wizard.addWizardStep(savingLicenseKey);

        wizard.addWizardStep(wizardDatabaseConnectionCheck);
        wizard.addWizardStep(wizardDatabaseUpdate);
        wizard.addWizardStep(savingDatabaseConfig);

        wizard.addWizardStep(settingEncryptionKey);
        wizard.addWizardStep(checkingDatabaseDataWizardStep);
        // Both branch steps are registered even though a run may pass through only one, so reset
        // still reaches each of them.
        wizard.addWizardStep(populatingDefaultData);
        wizard.addWizardStep(validatingExistingData);
        wizard.addWizardStep(internalInitializationWizardStep);
        wizard.addWizardStep(migrationStepWizardStep);
        wizard.addWizardStep(wizardTcpServerStart);

        // Must come after every addWizardStep call, because init only configures the steps already
        // in the list.
        wizard.init();

        return wizard;
    }

    /**
     * Step beans use the default singleton scope, so the wizard and any other injection point
     * share one instance of each step and its state.
     */
    @Bean
    public LoadingCertificatesWizardStep loadingCertificates() {
        return new LoadingCertificatesWizardStep(sslFactoryProvider);
    }

    @Bean
    public LicenseKeyValidationWizardStep wizardLicenseKeyValidation() {
        return new LicenseKeyValidationWizardStep(licensingClient);
    }

    @Bean
    public SavingLicenseKeyWizardStep savingLicenseKey() {
        // The same config file bean is shared by the license key save, database config save and
        // TCP server start steps.
        return new SavingLicenseKeyWizardStep(dravevanConfigFile);
    }

    @Bean
    public DatabaseConnectionCheckWizardStep wizardDatabaseConnectionCheck() {
        // Connection check, database update and existing-data validation all use the one Database
        // bean.
        return new DatabaseConnectionCheckWizardStep(database);
    }

    @Bean
    public DatabaseUpdateWizardStep wizardDatabaseUpdate() {
        return new DatabaseUpdateWizardStep(database);
    }

    @Bean
    public SavingDatabaseConfigWizardStep savingDatabaseConfig() {
        return new SavingDatabaseConfigWizardStep(dravevanConfigFile);
    }

    @Bean
    public SettingEncryptionKeyWizardStep settingEncryptionKey() {
        return new SettingEncryptionKeyWizardStep();
    }

    @Bean
    public CheckingDatabaseDataWizardStep checkingDatabaseData() {
        return new CheckingDatabaseDataWizardStep();
    }

    @Bean
    public PopulatingDefaultDataWizardStep populatingDefaultData() {
        return new PopulatingDefaultDataWizardStep(entitiesInitializer);
    }

    @Bean
    public ValidatingExistingDataWizardStep validatingExistingData() {
        return new ValidatingExistingDataWizardStep(database, defaultEntitiesValidator);
    }

    @Bean
    public InternalInitializationWizardStep wizardInternalInitialization() {
        // The two repositories are looked up from the provider once, when this bean is created.
        return new InternalInitializationWizardStep(
                coreApi,
                serviceRegistry,
                repositoryProvider.lookup(SystemSettingsRepository.class),
                repositoryProvider.lookup(ZoneRepository.class)
        );
    }

    @Bean
    public MigrationStepWizardStep wizardMigrationStep() {
        return new MigrationStepWizardStep(migrationProcessor);
    }

    @Bean
    public TcpServerStartWizardStep wizardTcpServerStart() {
        return new TcpServerStartWizardStep(coreApi, coreProperties, dravevanConfigFile);
    }

    /**
     * Spring injects all twelve collaborators through this constructor; none of them is checked
     * for null.
     */
    public WizardConfiguration(final ApplicationContext appContext,
                               final DravevanConfigFile dravevanConfigFile,
                               final LicensingClient licensingClient,
                               final CoreApi coreApi,
                               final CoreProperties coreProperties,
                               final SslFactoryProvider sslFactoryProvider,
                               final RepositoryProvider repositoryProvider,
                               final DefaultEntitiesValidator defaultEntitiesValidator,
                               final EntitiesInitializer entitiesInitializer,
                               final ServiceRegistry serviceRegistry,
                               final Database database,
                               final MigrationProcessor migrationProcessor) {
        this.appContext = appContext;
        this.dravevanConfigFile = dravevanConfigFile;
        this.licensingClient = licensingClient;
        this.coreApi = coreApi;
        this.coreProperties = coreProperties;
        this.sslFactoryProvider = sslFactoryProvider;
        this.repositoryProvider = repositoryProvider;
        this.defaultEntitiesValidator = defaultEntitiesValidator;
        this.entitiesInitializer = entitiesInitializer;
        this.serviceRegistry = serviceRegistry;
        this.database = database;
        this.migrationProcessor = migrationProcessor;
    }
}
