package net.dravevan.core.cli.mode.resolvers.states;

import java.io.IOException;
import java.util.Queue;

import net.sf.expectit.matcher.Matcher;
import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.service.connection.cli.DeviceCommandLine;

import software.pritanor.core_api.shared.CliModeChangePassword;

/**
 * Answers password prompts with candidates from the caller's queue, trying each one once.
 */
public final class PasswordRequiredState extends AbstractModeChangeResolverState {

    private static final int PRIORITY = 22;
    private static final Matcher STEP_DETECTION_PATTER = Matchers.regexp(CliConstants.PASSWORD_PROMPT_REGEX);

    private final Queue<CliModeChangePassword> candidateModePasswords;
    private String lastTestedModeChangePassword;

    PasswordRequiredState(Queue<CliModeChangePassword> candidateModePasswords) {
        super(PRIORITY, STEP_DETECTION_PATTER);

        this.lastTestedModeChangePassword = null;
        this.candidateModePasswords = candidateModePasswords;
    }

    @Override
    public boolean validateState(DeviceCommandLine deviceCli) throws IOException {
        return true;
    }

    @Override
    public boolean resolveState(DeviceCommandLine deviceCli) throws IOException, InterruptedException {
        // poll removes the candidate from the shared queue, so it is never resent. An empty queue
        // yields null and fails this state.
        CliModeChangePassword pwd = candidateModePasswords.poll();

        if (pwd == null) {
            return false;
        }

        // The password and Enter go out as separate writes with a 10 ms pause between them.
        deviceCli.send(pwd.getPassword());
        Thread.sleep(10L);
        deviceCli.sendLine();

        // Set only after sending, so it names the password the device last received.
        this.lastTestedModeChangePassword = pwd.getPassword();

        return true;
    }

    public Queue<CliModeChangePassword> getCandidateModePasswords() {
        return candidateModePasswords;
    }

    public String getLastTestedModeChangePassword() {
        return lastTestedModeChangePassword;
    }

}
