package net.dravevan.starter.springboot;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.dravevan.data.database.config.HsqlConfig;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.dto.CreateScheduleDto;
import net.dravevan.dto.Periodicity;
import net.dravevan.dto.SchedulePeriodicityDto;
import net.dravevan.service.pub.vaadin.VaadinScheduleService;
import net.dravevan.system.bootstrap.AbstractStep;
import net.dravevan.system.bootstrap.boot.Boot;
import net.dravevan.system.bootstrap.boot.BootState;
import net.dravevan.system.bootstrap.boot.step.AbstractLicenceValidationStep;
import net.dravevan.system.bootstrap.wizard.Wizard;
import net.dravevan.system.bootstrap.wizard.step.AbstractWizardStep;
import net.dravevan.system.bootstrap.wizard.step.SavingLicenseKeyWizardStep;
import net.dravevan.ui.view.wizard.support.WizardDataStorage;
import net.dravevan.ui.widget.connector.ConnectorUtils;
import net.dravevan.unsorted.ErrorCode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

import software.pritanor.core_api.shared.ConnectorType;
import software.pritanor.dravevan.common.aaa.spi.data.Role;

import stubs.licensing.LicensingServerStandIn;

/**
 * Starts the program twice on one data folder. The first start's setup wizard collects what its
 * screens would (an admin account, HSQL, a device credential, the default schedule and connectors,
 * a licence key); the licensing server refuses the key, so the wizard is run on from the step after
 * its licence check, which sets up the database and writes the config file. The second start finds
 * them and goes through the boot steps: config file, database connection, update and data, internal
 * initialisation; the licence check that follows fails on the refused key.
 */
class ConfiguredDatabaseBootTest {

    private static final String LICENSE_KEY = "licence-key";

    @TempDir
    Path home;

    private LicensingServerStandIn licensingServer;

    @BeforeEach
    void startLicensingServer() throws Exception {
        licensingServer = LicensingServerStandIn.start(0, null);
    }

    @AfterEach
    void stopLicensingServer() {
        licensingServer.close();
    }

    @Test
    void aSecondStartBootsOnTheDatabaseTheWizardSetUp() throws Exception {
        try (ConfigurableApplicationContext first = start()) {
            Boot firstBoot = first.getBean(Boot.class);
            await(() -> firstBoot.getState() == BootState.FINISHED);
            assertThat(firstBoot.isWizardRequired()).isTrue();

            Wizard wizard = first.getBean(Wizard.class);
            WizardDataStorage data = wizard.getDataStorage();
            data.setEulaConfirmed(true);
            data.setSystemAccount(new SystemAccountEntity("admin", "admin-password", Role.ADMINISTRATOR));
            data.setDatabaseConfig(new HsqlConfig(first.getEnvironment().getProperty("hsql.path.default"), "encryption-key"));
            DeviceCredentialEntity credential = new DeviceCredentialEntity();
            credential.setUsername("backup");
            credential.setPassword("backup-password");
            data.addDeviceCredentialToDataStorage(credential);
            ScheduleEntity schedule = first.getBean(VaadinScheduleService.class)
                    .convertCreateScheduleDto(new CreateScheduleDto(new SchedulePeriodicityDto(Periodicity.DAILY, -1, -1, 3, 0)));
            schedule.setIsDefault(Boolean.TRUE);
            data.addScheduleToDataStorage(schedule);
            data.setConnectorConfigs(List.of(ConnectorUtils.getDefaultConfig(ConnectorType.SSH),
                    ConnectorUtils.getDefaultConfig(ConnectorType.TELNET)));
            data.setLicenseKey(LICENSE_KEY);
            assertThat(data.isFullFilled()).isTrue();

            wizard.completeWizard();
            await(wizard::isFailed);

            // On from the step after the licence check, with what that check leaves when it passes.
            Map<Object, Object> context = new HashMap<>();
            context.put("license-key", LICENSE_KEY);
            first.getBeansOfType(AbstractWizardStep.class).values().forEach(step -> step.setContext(context));
            first.getBean(SavingLicenseKeyWizardStep.class).run();
        }

        try (ConfigurableApplicationContext second = start()) {
            Boot boot = second.getBean(Boot.class);
            await(() -> boot.getState() == BootState.ERROR || boot.getState() == BootState.FINISHED);
            assertThat(boot.isWizardRequired()).isFalse();
            assertThat(boot.getState()).isEqualTo(BootState.ERROR);

            AbstractStep licenceValidation = second.getBean(AbstractLicenceValidationStep.class);
            List<AbstractStep> chain = boot.getChain();
            assertThat(chain.subList(0, chain.indexOf(licenceValidation)))
                    .hasSize(8)
                    .allMatch(AbstractStep::isFinished);
            assertThat(licenceValidation.isFailed()).isTrue();
            assertThat(licenceValidation.getErrorCode()).isEqualTo(ErrorCode.INVALID_LICENSE_KEY);
        }
    }

    private ConfigurableApplicationContext start() {
        return new SpringApplicationBuilder(Application.class).run(
                "--server.port=0",
                "--dravevan.home=" + home,
                "--dravevan.server.licensing.address=" + licensingServer.getAddress(),
                "--dravevan.server.core.listener-disabled=true");
    }

    private static void await(final BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 120 && !condition.getAsBoolean(); i++) {
            Thread.sleep(500);
        }
        assertThat(condition.getAsBoolean()).isTrue();
    }
}
