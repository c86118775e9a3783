/*
 * Publishes a boot-finished event that requires the wizard into a small context holding a state
 * manager, the wizard state and the v2 API state interceptor. It then waits for the manager to
 * switch to the wizard state. The test checks the first wizard view. It then calls the
 * interceptor's preHandle directly with mock requests: the devices request must throw
 * BadStateException with 503 and the wizard message, and the health request must pass.
 */
package net.dravevan.system.state;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.Mockito.mock;

import net.dravevan._new.infrastructure.rest.v2.exc.BadStateException;
import net.dravevan._new.infrastructure.rest.v2.intercept.StateInterceptor;
import net.dravevan.data.repository.system.api.ApiTokenRepository;
import net.dravevan.service.priv.PrivateBackupService;
import net.dravevan.service.priv.PrivateDeviceService;
import net.dravevan.service.priv.PrivateScheduleService;
import net.dravevan.service.pub.rest.PublicRestServiceImpl;
import net.dravevan.system.bootstrap.boot.event.BootFinishEvent;
import net.dravevan.system.bootstrap.wizard.Wizard;
import net.dravevan.system.service.ServiceRegistry;
import net.dravevan.system.state.states.WizardState;
import net.dravevan.ui.view.wizard.support.WizardDataStorage;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpStatus;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

import software.pritanor.token.TokenModule;

/**
 * A boot that ends needing the wizard makes the wizard state the one in force: it picks the first
 * wizard view, and the v2 API refuses requests with 503 while letting the health check through.
 */
@SpringJUnitConfig(StateManagerTest.States.class)
class StateManagerTest {

    @Autowired
    private ApplicationContext appContext;

    @Autowired
    private StateManager stateManager;

    @Autowired
    private StateInterceptor stateInterceptor;

    @Test
    void wizardStateTakesOverAfterABootThatNeedsTheWizardAndTheApiAnswers503() throws Exception {
        // The true argument is the wizard flag, the value BootFinishEvent.isWizardRequired reports
        // in the boot tests.
        appContext.publishEvent(new BootFinishEvent(true));

        // the manager applies queued events about once a second
        final long deadline = System.currentTimeMillis() + 10_000;
        // Polls every 100 ms until the wizard state has the highest precedence, or the 10-second
        // deadline passes.
        while (!(stateManager.getHighestPrecedenceState() instanceof WizardState) && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }

        assertThat(stateManager.getHighestPrecedenceState()).isInstanceOf(WizardState.class);
        // The first wizard view picked by the manager is the EULA view.
        assertThat(stateManager.getViewName(false, null)).isEqualTo("wizard/eula");

        // preHandle is called with a null handler. The refusal comes as a thrown exception, not as
        // a false return value.
        final BadStateException refusal = assertThrows(BadStateException.class,
                () -> stateInterceptor.preHandle(new MockHttpServletRequest("GET", "/api/v2/devices"), new MockHttpServletResponse(), null));
        assertThat(refusal.getHttpStatus()).isEqualTo(HttpStatus.SERVICE_UNAVAILABLE);
        assertThat(refusal.getMessage()).isEqualTo("Configuration wizard is not complete");

        // The health path is let through: preHandle returns true while the wizard state is in
        // force.
        assertThat(stateInterceptor.preHandle(new MockHttpServletRequest("GET", "/api/v2/health"), new MockHttpServletResponse(), null)).isTrue();
    }

    @Configuration
    static class States {

        @Bean
        StateManager stateManager(final ApplicationContext appContext) {
            // The manager gets the test's application context, which delivers the published event
            // to it, and a newly built ServiceRegistry.
            return new StateManager(appContext, new ServiceRegistry());
        }

        @Bean
        WizardState wizardState(final StateManager stateManager, final ApplicationContext appContext) {
            // The wizard state is given the same manager bean and a Wizard with its own empty data
            // storage.
            return new WizardState(stateManager, new Wizard(appContext, new WizardDataStorage()));
        }

        @Bean
        StateInterceptor stateInterceptor(final StateManager stateManager) {
            // The REST service gets Mockito mocks for the device, schedule and backup services and
            // the token repository. Its state manager is the real bean the event switches.
            return new StateInterceptor(PublicRestServiceImpl.builder()
                    .privateDeviceService(mock(PrivateDeviceService.class))
                    .privateScheduleService(mock(PrivateScheduleService.class))
                    .privateBackupService(mock(PrivateBackupService.class))
                    .stateManager(stateManager)
                    .tokenModule(new TokenModule())
                    .apiTokenRepo(mock(ApiTokenRepository.class))
                    .build());
        }
    }
}
