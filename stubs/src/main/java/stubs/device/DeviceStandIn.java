/*
 * Stand-in: a network device (an OcNOS switch) on 127.0.0.1 over SSH (Apache MINA sshd) and Telnet,
 * for runs and tests of the Core. It logs in with one user and password, answers the OcNOS
 * driver's commands from the configuration file it is given and writes pushed configuration back
 * to that file. Not a device implementation.
 */
package stubs.device;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

/**
 * The device: its identity, login, enable password and configuration file, and the servers it
 * answers on. Start one with {@link #startSsh(int)} and {@link #startTelnet(int)} (0 for a free
 * port) or run {@link #main(String[])}.
 */
public final class DeviceStandIn implements Closeable {

    private static final String LOOPBACK = "127.0.0.1";

    @Getter
    private final String hostname;
    private final String model;
    private final String username;
    private final String password;
    @Getter
    private final String enablePassword;
    private final Path configFile;

    private SshServer sshServer;
    private ServerSocket telnetServer;

    @Builder
    public DeviceStandIn(@NonNull String hostname, @NonNull String model, @NonNull String username, @NonNull String password,
                         @NonNull String enablePassword, @NonNull Path configFile) {
        this.hostname = hostname;
        this.model = model;
        this.username = username;
        this.password = password;
        this.enablePassword = enablePassword;
        this.configFile = configFile;
    }

    /**
     * @return the port the SSH server listens on
     */
    public int startSsh(int port) throws IOException {
        sshServer = SshServer.setUpDefaultServer();
        sshServer.setHost(LOOPBACK);
        sshServer.setPort(port);
        sshServer.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshServer.setPasswordAuthenticator((user, pass, session) -> authenticate(user, pass));
        sshServer.setShellFactory(channel -> new ShellCommand());
        sshServer.start();
        return sshServer.getPort();
    }

    /**
     * @return the port the Telnet server listens on
     */
    public int startTelnet(int port) throws IOException {
        telnetServer = new ServerSocket(port, 50, InetAddress.getByName(LOOPBACK));
        final Thread acceptor = new Thread(this::acceptTelnet, "device-stand-in-telnet");
        acceptor.setDaemon(true);
        acceptor.start();
        return telnetServer.getLocalPort();
    }

    private void acceptTelnet() {
        while (!telnetServer.isClosed()) {
            try {
                final Socket socket = telnetServer.accept();
                final Thread session = new Thread(() -> {
                    try (Socket s = socket) {
                        final OutputStream out = s.getOutputStream();
                        // IAC WILL ECHO, IAC WILL SUPPRESS-GO-AHEAD: the device echoes the input
                        out.write(new byte[]{(byte) 255, (byte) 251, 1, (byte) 255, (byte) 251, 3});
                        new OcnosShell(this, new BufferedInputStream(s.getInputStream()), out, true).run();
                    } catch (IOException e) {
                        // the client went away
                    }
                }, "device-stand-in-telnet-session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    boolean authenticate(String user, String pass) {
        return username.equals(user) && password.equals(pass);
    }

    String getBanner() {
        return "OcNOS " + model + " (stand-in)";
    }

    String showVersion() {
        return "Software version: OcNOS-SP 6.4.1\n"
                + "Copyright (C) IP Infusion. All rights reserved\n"
                + "Software Product: OcNOS, Hardware Model: " + model + "\n"
                + "Installation Information:\n"
                + " Image Filename: ocnos-stand-in.bin\n";
    }

    synchronized String runningConfig() throws IOException {
        return new String(Files.readAllBytes(configFile), StandardCharsets.UTF_8);
    }

    /**
     * Adds a line before the final "end" of the configuration.
     */
    synchronized void addConfigLine(String line) throws IOException {
        final List<String> lines = new ArrayList<>(Files.readAllLines(configFile, StandardCharsets.UTF_8));
        int end = lines.lastIndexOf("end");
        if (end < 0) {
            end = lines.size();
        }
        lines.add(end, line);
        Files.write(configFile, lines, StandardCharsets.UTF_8);
    }

    synchronized void removeConfigLine(String line) throws IOException {
        final List<String> lines = new ArrayList<>(Files.readAllLines(configFile, StandardCharsets.UTF_8));
        lines.removeIf(existing -> existing.trim().equals(line));
        Files.write(configFile, lines, StandardCharsets.UTF_8);
    }

    @Override
    public void close() throws IOException {
        if (sshServer != null) {
            sshServer.stop(true);
        }
        if (telnetServer != null) {
            telnetServer.close();
        }
    }

    /**
     * The SSH shell of a session.
     */
    private final class ShellCommand implements Command, Runnable {

        private InputStream in;
        private OutputStream out;
        private ExitCallback exitCallback;

        @Override
        public void setInputStream(InputStream in) {
            this.in = new BufferedInputStream(in);
        }

        @Override
        public void setOutputStream(OutputStream out) {
            this.out = out;
        }

        @Override
        public void setErrorStream(OutputStream err) {
            // the shell writes everything to its output
        }

        @Override
        public void setExitCallback(ExitCallback exitCallback) {
            this.exitCallback = exitCallback;
        }

        @Override
        public void start(ChannelSession channel, Environment env) {
            final Thread thread = new Thread(this, "device-stand-in-ssh-session");
            thread.setDaemon(true);
            thread.start();
        }

        @Override
        public void run() {
            try {
                new OcnosShell(DeviceStandIn.this, in, out, false).run();
            } catch (IOException e) {
                // the client went away
            } finally {
                exitCallback.onExit(0);
            }
        }

        @Override
        public void destroy(ChannelSession channel) {
            // the session thread ends with its input
        }
    }

    /**
     * Runs a device: {@code DeviceStandIn CONFIG_FILE SSH_PORT TELNET_PORT [USER PASSWORD ENABLE_PASSWORD [HOSTNAME MODEL]]}.
     */
    public static void main(String[] args) throws Exception {
        final DeviceStandIn device = DeviceStandIn.builder()
                .configFile(Paths.get(args[0]))
                .username(args.length > 3 ? args[3] : "admin")
                .password(args.length > 4 ? args[4] : "admin")
                .enablePassword(args.length > 5 ? args[5] : "enable")
                .hostname(args.length > 6 ? args[6] : "OcNOS")
                .model(args.length > 7 ? args[7] : "VM")
                .build();
        System.out.println("SSH on " + LOOPBACK + ":" + device.startSsh(Integer.parseInt(args[1]))
                + ", Telnet on " + LOOPBACK + ":" + device.startTelnet(Integer.parseInt(args[2])));
        Thread.currentThread().join();
    }
}
