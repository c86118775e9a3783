/*
 * Starts the whole program in a temporary home directory against a licensing server started for
 * each test. It then drives licence calls and watches the state manager's view names. One test
 * completes the wizard and checks the licence step's error code. One calls device addition and
 * expects the licence error view and NOT_FOUND. One closes the server to reach the licensing
 * offline view, reopens it on the same port and triggers the reachability check. State changes are
 * observed by polling through await.
 */
package net.dravevan.system.licensing;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.dravevan.system.Dravevan;
import net.dravevan.system.bootstrap.wizard.Wizard;
import net.dravevan.system.bootstrap.wizard.step.LicenseKeyValidationWizardStep;
import net.dravevan.system.service.ServiceRegistry;
import net.dravevan.system.state.StateManager;
import net.dravevan.system.state.states.LicensingOfflineState;
import net.dravevan.ui.view.ProgramScreens;
import net.dravevan.unsorted.ErrorCode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.ConfigurableApplicationContext;

import software.pritanor.dravevan.licensing.spi.LicensingClient;
import software.pritanor.dravevan.licensing.spi.exception.LicenseKeyException;
import software.pritanor.dravevan.licensing.spi.exception.ServerUnreachableException;
import software.pritanor.dravevan.licensing.spi.state.LicenseKeyState;
import software.pritanor.licensesing.api.dravevan.v3.DevicesAdditionRequest;

import stubs.licensing.LicensingServerStandIn;

/**
 * The whole program on its first start (the setup wizard in force), with the licence-server
 * stand-in, which refuses every key: the refusals and the server's absence reach the program's
 * licence states.
 */
class LicenceStatesTest {

    private static final String LICENSE_KEY = "licence-key";

    /**
     * One zone with one address, passed to every device addition call in these tests.
     */
    private static final Set<DevicesAdditionRequest.Zone> ONE_DEVICE = Set.of(DevicesAdditionRequest.Zone.builder()
            .zoneUuid("Z-1")
            .address("192.0.2.10")
            .build());

    @TempDir
    Path home;

    private LicensingServerStandIn licensingServer;

    @BeforeEach
    void startLicensingServer() throws IOException {
        // Port 0 is passed, so the real address is read back through getAddress. That address is
        // given to the program and later used to reopen the server on the same port.
        licensingServer = LicensingServerStandIn.start(0, null);
    }

    @AfterEach
    void stopLicensingServer() {
        // The offline test reassigns the field when it reopens the server, so this closes
        // whichever instance is current.
        licensingServer.close();
    }

    @Test
    void wizardLicenceStepIsRefused() throws Exception {
        try (ConfigurableApplicationContext program = start()) {
            Wizard wizard = program.getBean(Wizard.class);
            // The key must be in the wizard's data before completion, because the licence step
            // validates what is stored there.
            wizard.getDataStorage().setLicenseKey(LICENSE_KEY);

            wizard.completeWizard();
            // The failed flag is polled rather than read once.
            await(wizard::isFailed);

            // the finalizing view shows the invalid-key message and leads back to the key step
            LicenseKeyValidationWizardStep licenceStep = program.getBean(LicenseKeyValidationWizardStep.class);
            assertThat(licenceStep.isFailed()).isTrue();
            assertThat(licenceStep.getErrorCode()).isEqualTo(ErrorCode.INVALID_LICENSE_KEY);
        }
    }

    @Test
    void refusedDeviceAdditionPutsTheProgramIntoItsLicenceErrorState() throws Exception {
        try (ConfigurableApplicationContext program = start()) {
            StateManager stateManager = program.getBean(StateManager.class);
            // Waits for the first wizard view, so the program is in its wizard state before the
            // licensing call is made.
            await(() -> "wizard/eula".equals(stateManager.getViewName(false, null)));

            // Called directly on the client bean; the refusal must surface to the caller as
            // LicenseKeyException.
            assertThrows(LicenseKeyException.class,
                    () -> program.getBean(LicensingClient.class).deviceAddition(LICENSE_KEY, ONE_DEVICE));

            // The same refusal must also switch the program to the licence error view and set the
            // key state to NOT_FOUND.
            await(() -> "error/license".equals(stateManager.getViewName(true, null)));
            assertThat(program.getBean(Dravevan.class).getLicenseKeyState()).isEqualTo(LicenseKeyState.NOT_FOUND);
        }
    }

    @Test
    void unreachableServerPutsTheProgramIntoItsLicensingOfflineStateUntilItAnswersAgain() throws Exception {
        // The extra setting shortens the allowed unreachable time to 1, so the offline state soon
        // marks services as unable to run.
        try (ConfigurableApplicationContext program = start("--dravevan.server.scheduler.license-server-unreachable-max-time=1")) {
            StateManager stateManager = program.getBean(StateManager.class);
            await(() -> "wizard/eula".equals(stateManager.getViewName(false, null)));

            // The regex is greedy and strips everything up to the last colon. For example,
            // "host:41234" becomes "41234".
            int port = Integer.parseInt(licensingServer.getAddress().replaceAll(".*:", ""));
            // With the server closed, the next call must fail with ServerUnreachableException
            // instead of a key refusal.
            licensingServer.close();
            assertThrows(ServerUnreachableException.class,
                    () -> program.getBean(LicensingClient.class).deviceAddition(LICENSE_KEY, ONE_DEVICE));

            await(() -> "error/licensing_offline".equals(stateManager.getViewName(false, null)));
            // The service is looked up by its registered name and must be running while the
            // program is offline.
            assertThat(program.getBean(ServiceRegistry.class).getService("Licensing offline").isRunning()).isTrue();

            // offline longer than allowed: the backup, scan, NMS sync and push services may not run
            LicensingOfflineState offline = program.getBean(LicensingOfflineState.class);
            // Polls until the description for the service named "Discovery & Backup" reports that
            // it cannot run.
            await(() -> offline.getDescriptions().stream().anyMatch(description -> !description.isCanRun()
                    && "Discovery & Backup".equals(description.getService().getName())));

            // what the reachability job that the licensing offline service schedules runs
            licensingServer = LicensingServerStandIn.start(port, null);
            // Calls the check directly instead of waiting for the scheduled job. Once the server
            // answers, the program returns to the first wizard view.
            program.getBean(Dravevan.class).checkLicensingServerReachability();
            await(() -> "wizard/eula".equals(stateManager.getViewName(false, null)));
        }
    }

    private ConfigurableApplicationContext start(final String... settings) {
        // Each start gets the temporary home, the server's current address and any extra settings,
        // such as the unreachable time above.
        return ProgramScreens.start(home, licensingServer.getAddress(), settings);
    }

    private static void await(final BooleanSupplier condition) throws InterruptedException {
        // Checks up to 60 times, 500 ms apart, which is about 30 seconds. The final assertion
        // fails the test if the condition is still false.
        for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
            Thread.sleep(500);
        }
        assertThat(condition.getAsBoolean()).isTrue();
    }
}
