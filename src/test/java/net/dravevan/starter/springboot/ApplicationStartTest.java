package net.dravevan.starter.springboot;

import static net.dravevan.ui.view.ProgramScreens.await;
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
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dravevan.system.bootstrap.AbstractStep;
import net.dravevan.system.bootstrap.boot.Boot;
import net.dravevan.system.bootstrap.boot.BootState;
import net.dravevan.system.bootstrap.boot.step.AbstractLicenceValidationStep;
import net.dravevan.system.state.StateManager;
import net.dravevan.ui.view.ProgramScreens;
import net.dravevan.ui.view.wizard.support.WizardDataStorage;
import net.dravevan.ui.widget.connector.ConnectorUtils;
import net.dravevan.unsorted.ErrorCode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.ConfigurableApplicationContext;

import software.pritanor.core_api.shared.ConnectorType;

import stubs.licensing.LicensingServerStandIn;

/**
 * Starts the whole program as its main method does (HSQL, a random port), on a data folder of its
 * own and with the licence-server stand-in, which refuses every key.
 */
class ApplicationStartTest {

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

            WizardDataStorage data = ProgramScreens.fillTheWizard(first, "backup", "backup-password",
                    List.of(ConnectorUtils.getDefaultConfig(ConnectorType.SSH), ConnectorUtils.getDefaultConfig(ConnectorType.TELNET)));
            assertThat(data.isFullFilled()).isTrue();

            ProgramScreens.completeTheWizardBehindTheLicenceCheck(first);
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

    private ConfigurableApplicationContext start() {
        return ProgramScreens.start(home, licensingServer.getAddress());
    }

    private HttpResponse<String> send(final HttpRequest.Builder request) throws Exception {
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }
}
