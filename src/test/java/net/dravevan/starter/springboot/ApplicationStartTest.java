package net.dravevan.starter.springboot;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import net.dravevan.system.state.StateManager;
import net.dravevan.ui.view.wizard.support.WizardDataStorage;
import net.dravevan.ui.widget.connector.ConnectorUtils;
import net.dravevan.unsorted.ErrorCode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;

import software.pritanor.core_api.shared.ConnectorType;
import software.pritanor.dravevan.common.aaa.spi.data.Role;

import stubs.licensing.LicensingServerStandIn;

/**
 * Starts the whole program as its main method does (HSQL, a random port), on a data folder of its
 * own and with the licence-server stand-in, which refuses every key.
 */
class ApplicationStartTest {

    private static final String LICENSE_KEY = "licence-key";

    @TempDir
    Path home;

    private LicensingServerStandIn licensingServer;

    private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

    @BeforeEach
    void startLicensingServer() throws IOException {
        licensingServer = LicensingServerStandIn.start(0, null);
    }

    @AfterEach
    void stopLicensingServer() {
        licensingServer.close();
    }

    /**
     * A first start finds no config file, so its boot ends asking for the setup wizard: "/" serves
     * the wizard's first step, and the REST API answers the health call (refused without a token).
     */
    @Test
    void firstStartServesTheSetupWizardAndAnswersTheHealthCall() throws Exception {
        try (ConfigurableApplicationContext program = start()) {
            StateManager stateManager = program.getBean(StateManager.class);
            await(() -> "wizard/eula".equals(stateManager.getViewName(false, null)));
            String base = "http://127.0.0.1:" + program.getEnvironment().getProperty("local.server.port");

            HttpResponse<String> page = send(HttpRequest.newBuilder(URI.create(base + "/")).GET());
            assertThat(page.statusCode()).isEqualTo(200);
            Matcher appId = Pattern.compile("id=\"(ROOT-\\d+)\"").matcher(page.body());
            assertThat(appId.find()).isTrue();

            // What the browser asks next: the UI's first state, rendered on the server.
            HttpResponse<String> ui = send(HttpRequest.newBuilder(URI.create(base + "/?v-browserDetails=1&theme=dravevan"
                    + "&v-appId=" + appId.group(1) + "&v-wn=" + appId.group(1)
                    + "&v-loc=" + URLEncoder.encode(base + "/", StandardCharsets.UTF_8)))
                    .POST(HttpRequest.BodyPublishers.noBody()));
            assertThat(ui.statusCode()).isEqualTo(200);
            assertThat(ui.body()).contains("#!wizard\\\\/eula").contains("End-User License Agreement");

            HttpResponse<String> health = send(HttpRequest.newBuilder(URI.create(base + "/api/v2/health")).GET());
            assertThat(health.statusCode()).isEqualTo(401);
            assertThat(health.body()).contains("Authentication failed");
        }
    }

    /**
     * The first start's setup wizard gets what its screens collect; the licensing server refuses the
     * key, so the wizard is run on from the step after its licence check, which sets up the database
     * and writes the config file. A second start finds them and goes through the boot steps up to
     * the licence check, which fails on the refused key.
     */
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
            StateManager states = second.getBean(StateManager.class);
            await(() -> "error/license".equals(states.getViewName(false, null)));
        }
    }

    /**
     * The program's component scans see its own classes only, not the configurations that tests
     * keep in the same packages.
     */
    private ConfigurableApplicationContext start() {
        ResourcePatternResolver mainClassesOnly = new PathMatchingResourcePatternResolver() {
            @Override
            public Resource[] getResources(final String locationPattern) throws IOException {
                return Arrays.stream(super.getResources(locationPattern))
                        .filter(resource -> !resource.getDescription().contains("test-classes"))
                        .toArray(Resource[]::new);
            }
        };
        return new SpringApplicationBuilder(Application.class)
                .resourceLoader(mainClassesOnly)
                .run("--server.port=0",
                        "--dravevan.home=" + home,
                        "--dravevan.server.licensing.address=" + licensingServer.getAddress(),
                        "--dravevan.server.core.listener-disabled=true");
    }

    private HttpResponse<String> send(final HttpRequest.Builder request) throws Exception {
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static void await(final BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 120 && !condition.getAsBoolean(); i++) {
            Thread.sleep(500);
        }
        assertThat(condition.getAsBoolean()).isTrue();
    }
}
