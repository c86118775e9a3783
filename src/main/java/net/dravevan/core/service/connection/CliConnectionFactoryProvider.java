package net.dravevan.core.service.connection;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.login.CliLoginStateMachine;
import net.dravevan.core.cli.login.data.CliLoginDataCollector;
import net.dravevan.core.service.connection.cache.DeviceOutputCache;
import net.dravevan.core.service.connection.cli.DeviceCommandLine;

import org.apache.commons.net.telnet.TelnetClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.sf.expectit.ExpectBuilder;

import software.pritanor.core_api.data.Credential;
import software.pritanor.core_api.data.NetxmsProxyData;
import software.pritanor.core_api.shared.ConnectorType;

/**
 * Opens CLI sessions with devices over SSH (JSch) or Telnet (commons-net) and logs in. The
 * session input is read on the given executor.
 */
@RequiredArgsConstructor
public final class CliConnectionFactoryProvider {

    private static final Logger log = LoggerFactory.getLogger(CliConnectionFactoryProvider.class);

    private static final int TERMINAL_WIDTH = 512;
    private static final int TERMINAL_HEIGHT = 24;
    private static final long LOG_MESSAGE_VALIDATION_LIMIT_MS = 1000;

    @NonNull
    private final ExecutorService executor;

    /**
     * @return whether a TCP connection to the port is accepted
     */
    public boolean isPortOpen(String address, int port, int timeoutMs) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(address, port), timeoutMs);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * @return whether an SSH server answers on the port with its identification
     */
    public boolean isSshAvailable(String address, int port, int timeoutMs) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(address, port), timeoutMs);
            socket.setSoTimeout(Math.min(timeoutMs, CliConstants.SSH_DETECTION_TIMEOUT));
            final byte[] identification = new byte[4];
            final InputStream in = socket.getInputStream();
            int read = 0;
            while (read < identification.length) {
                final int n = in.read(identification, read, identification.length - read);
                if (n < 0) {
                    return false;
                }
                read += n;
            }
            return "SSH-".equals(new String(identification, StandardCharsets.US_ASCII));
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Opens a session and walks it to the device's first prompt or menu.
     *
     * @param caching whether outputs are kept for the session, see {@link DeviceCommandLine#getCache()}
     * @throws CliConnectException                                  when no session could be opened
     * @throws net.dravevan.core.cli.login.CliAuthenticationException when the credential is refused
     */
    public DeviceCommandLine connect(@NonNull ConnectorType connectorType, @NonNull String address, int port, Credential credential,
                                     NetxmsProxyData netxmsProxyData, CliProperties cliProperties, boolean caching)
            throws IOException, InterruptedException {
        if (netxmsProxyData != null) {
            throw new CliConnectException("Connections through a NetXMS proxy are not available in this Core", null);
        }
        // the pause keeps operations that follow each other from hitting a device back to back
        if (cliProperties.isApplyInterConnectionDelayOnFirstConnection() && cliProperties.getInterConnectionDelay() > 0) {
            Thread.sleep(cliProperties.getInterConnectionDelay());
        }

        final String username = credential == null ? null : credential.getUsername();
        final String password = credential == null ? null : credential.getPassword();
        final StringBuilder rawOutput = cliProperties.isCollectDeviceOutput() ? new StringBuilder() : null;

        final DeviceCommandLine cli;
        switch (connectorType) {
            case SSH:
                cli = openSsh(address, port, credential, cliProperties, rawOutput, caching);
                break;
            case TELNET:
                cli = openTelnet(address, port, cliProperties, rawOutput, caching);
                break;
            default:
                throw new IllegalArgumentException("No CLI session over " + connectorType);
        }

        try {
            final String loginData = CliLoginStateMachine.login(CliLoginDataCollector.builder()
                    .cli(cli)
                    .username(username)
                    .password(password)
                    .logMessageValidationLimit(LOG_MESSAGE_VALIDATION_LIMIT_MS)
                    .build(), cliProperties.getExpectTimeout());
            cli.setLoginData(loginData);
            log.debug("Logged in to '{}':'{}' over {}", address, port, connectorType);
            return cli;
        } catch (IOException | RuntimeException e) {
            cli.close();
            throw e;
        }
    }

    private DeviceCommandLine openSsh(String address, int port, Credential credential, CliProperties cliProperties,
                                      StringBuilder rawOutput, boolean caching) throws IOException {
        final String password = credential == null ? null : credential.getPassword();
        final Session session;
        final ChannelShell channel;
        try {
            final JSch jsch = new JSch();
            if (credential != null && credential.getSshKey() != null) {
                jsch.addIdentity("device-key", credential.getSshKey().getBytes(StandardCharsets.UTF_8), null,
                        password == null ? null : password.getBytes(StandardCharsets.UTF_8));
            }
            session = jsch.getSession(credential == null ? null : credential.getUsername(), address, port);
            if (password != null) {
                session.setPassword(password);
            }
            session.setUserInfo(new PasswordUserInfo(password));
            session.connect(cliProperties.getConnectTimeout());
        } catch (JSchException e) {
            if (isAuthenticationFailure(e)) {
                throw new net.dravevan.core.cli.login.CliAuthenticationException("SSH authentication failed: " + e.getMessage());
            }
            throw new CliConnectException("SSH connection to " + address + ":" + port + " failed: " + e.getMessage(), e);
        }
        try {
            channel = (ChannelShell) session.openChannel("shell");
            channel.setPtyType("vt100", TERMINAL_WIDTH, TERMINAL_HEIGHT, 0, 0);
            final InputStream in = channel.getInputStream();
            final OutputStream out = channel.getOutputStream();
            channel.connect(cliProperties.getConnectTimeout());
            return build(in, out, () -> {
                channel.disconnect();
                session.disconnect();
            }, CliConstants.SSH_COMMAND_SUBMISSION_SEQUENCE, cliProperties, rawOutput, caching);
        } catch (JSchException e) {
            session.disconnect();
            throw new CliConnectException("SSH shell on " + address + ":" + port + " failed: " + e.getMessage(), e);
        }
    }

    private DeviceCommandLine openTelnet(String address, int port, CliProperties cliProperties, StringBuilder rawOutput,
                                         boolean caching) throws IOException {
        final TelnetClient telnet = new TelnetClient("VT100");
        telnet.setConnectTimeout(cliProperties.getConnectTimeout());
        try {
            telnet.connect(address, port);
        } catch (IOException e) {
            throw new CliConnectException("Telnet connection to " + address + ":" + port + " failed: " + e.getMessage(), e);
        }
        return build(telnet.getInputStream(), telnet.getOutputStream(), telnet::disconnect,
                CliConstants.TELNET_COMMAND_SUBMISSION_SEQUENCE, cliProperties, rawOutput, caching);
    }

    private DeviceCommandLine build(InputStream in, OutputStream out, Closeable connection, String submissionSequence,
                                    CliProperties cliProperties, StringBuilder rawOutput, boolean caching) throws IOException {
        final ExpectBuilder builder = new ExpectBuilder()
                .withInputs(in)
                .withOutput(out)
                .withCharset(StandardCharsets.UTF_8)
                .withTimeout(cliProperties.getExpectTimeout(), TimeUnit.MILLISECONDS)
                .withExceptionOnFailure()
                .withLineSeparator(submissionSequence)
                .withExecutor(executor);
        if (rawOutput != null) {
            builder.withEchoInput(new SynchronizedAppendable(rawOutput));
        }
        return DeviceCommandLine.builder()
                .expect(builder.build())
                .connection(connection)
                .submissionSequence(submissionSequence)
                .proxyType(DeviceCommandLine.ProxyType.NONE)
                .cache(caching ? new DeviceOutputCache() : null)
                .rawOutput(rawOutput)
                .build();
    }

    private static boolean isAuthenticationFailure(JSchException e) {
        final String message = e.getMessage() == null ? "" : e.getMessage();
        return message.startsWith("Auth fail") || message.startsWith("Auth cancel") || message.contains("USERAUTH fail");
    }

    /**
     * Keeps the device output while the session thread writes it.
     */
    @RequiredArgsConstructor
    private static final class SynchronizedAppendable implements Appendable {

        private final StringBuilder target;

        @Override
        public Appendable append(CharSequence csq) {
            synchronized (target) {
                target.append(csq);
            }
            return this;
        }

        @Override
        public Appendable append(CharSequence csq, int start, int end) {
            synchronized (target) {
                target.append(csq, start, end);
            }
            return this;
        }

        @Override
        public Appendable append(char c) {
            synchronized (target) {
                target.append(c);
            }
            return this;
        }
    }

    /**
     * Answers keyboard-interactive prompts with the password, as devices asking that way expect.
     */
    @RequiredArgsConstructor
    private static final class PasswordUserInfo implements UserInfo, UIKeyboardInteractive {

        private final String password;

        @Override
        public String getPassphrase() {
            return password;
        }

        @Override
        public String getPassword() {
            return password;
        }

        @Override
        public boolean promptPassword(String message) {
            return password != null;
        }

        @Override
        public boolean promptPassphrase(String message) {
            return password != null;
        }

        @Override
        public boolean promptYesNo(String message) {
            return true;
        }

        @Override
        public void showMessage(String message) {
            // banners are read from the shell
        }

        @Override
        public String[] promptKeyboardInteractive(String destination, String name, String instruction, String[] prompt, boolean[] echo) {
            if (password == null) {
                return null;
            }
            final String[] answers = new String[prompt.length];
            java.util.Arrays.fill(answers, password);
            return answers;
        }
    }
}
