/*
 * Stand-in: the CLI of an OcNOS switch, for the device stand-in (see DeviceStandIn). Not a device
 * implementation; it answers the commands the OcNOS driver sends, from a configuration file.
 */
package stubs.device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One CLI session: user mode ("host&gt;"), "enable" with its password ("host#"), "configure terminal"
 * ("host(config)#") where each line changes the running configuration, paging with "--More--"
 * until "terminal length 0". Input is echoed as a terminal does, passwords excepted.
 */
final class OcnosShell {

    private static final String CRLF = "\r\n";
    private static final int PAGE_LINES = 24;

    private enum Mode {
        USER, ENABLE, CONFIGURE
    }

    private final DeviceStandIn device;
    private final InputStream in;
    private final OutputStream out;
    private final boolean telnet;

    private Mode mode = Mode.USER;
    private boolean paging = true;

    OcnosShell(DeviceStandIn device, InputStream in, OutputStream out, boolean telnet) {
        this.device = device;
        this.in = in;
        this.out = out;
        this.telnet = telnet;
    }

    /**
     * Runs the session until "exit" in user mode or the end of the input.
     */
    void run() throws IOException {
        if (telnet && !telnetLogin()) {
            return;
        }
        write(device.getBanner() + CRLF);
        while (true) {
            write(prompt());
            final String line = readLine(true);
            if (line == null) {
                return;
            }
            if (!execute(line.trim())) {
                return;
            }
        }
    }

    private boolean telnetLogin() throws IOException {
        write("Username: ");
        final String username = readLine(true);
        write("Password: ");
        final String password = readLine(false);
        if (username == null || password == null || !device.authenticate(username.trim(), password)) {
            write(CRLF + "% Authentication failed" + CRLF);
            return false;
        }
        return true;
    }

    private String prompt() {
        switch (mode) {
            case CONFIGURE:
                return device.getHostname() + "(config)#";
            case ENABLE:
                return device.getHostname() + "#";
            default:
                return device.getHostname() + ">";
        }
    }

    /**
     * @return false when the session ends
     */
    private boolean execute(String command) throws IOException {
        if (command.isEmpty()) {
            return true;
        }
        if (mode == Mode.CONFIGURE) {
            return configure(command);
        }
        // Commands match only as whole, exact strings after trimming, unlike a switch CLI that
        // takes abbreviations. So "sh ver" or "show  version" with two spaces gets "% Unknown
        // command." here.
        switch (command) {
            case "exit":
            case "quit":
                if (mode == Mode.ENABLE) {
                    mode = Mode.USER;
                    return true;
                }
                return false;
            case "enable":
                if (mode == Mode.USER) {
                    write("Password: ");
                    final String password = readLine(false);
                    if (password == null) {
                        return false;
                    }
                    if (device.getEnablePassword().equals(password)) {
                        mode = Mode.ENABLE;
                    } else {
                        write("% Access denied" + CRLF);
                    }
                }
                return true;
            case "disable":
                mode = Mode.USER;
                return true;
            case "terminal length 0":
                paging = false;
                return true;
            case "show version":
                output(device.showVersion());
                return true;
            case "show running-config":
                if (mode == Mode.USER) {
                    write("% Permission denied" + CRLF);
                } else {
                    output(device.runningConfig());
                }
                return true;
            case "configure terminal":
                if (mode == Mode.USER) {
                    write("% Permission denied" + CRLF);
                } else {
                    write("Enter configuration commands, one per line.  End with CNTL/Z." + CRLF);
                    mode = Mode.CONFIGURE;
                }
                return true;
            default:
                write("% Unknown command." + CRLF);
                return true;
        }
    }

    /**
     * Configuration lines are neither parsed nor checked, and none opens a sub-mode such as an
     * interface prompt, unlike a switch CLI. Each line is stored as typed before the last "end" of
     * the file, and "no X" deletes every line whose trimmed text is X. "exit" leaves configuration
     * mode at once, the same as "end".
     */
    private boolean configure(String command) throws IOException {
        if (command.equals("end") || command.equals("exit")) {
            mode = Mode.ENABLE;
        } else if (command.startsWith("no ")) {
            device.removeConfigLine(command.substring(3).trim());
        } else {
            device.addConfigLine(command);
        }
        return true;
    }

    /**
     * Writes an output, stopping every page at "--More--" while paging is on: a space shows the
     * next page, "q" ends the output.
     */
    private void output(String text) throws IOException {
        final List<String> lines = new ArrayList<>(Arrays.asList(text.split("\n", -1)));
        if (!lines.isEmpty() && lines.get(lines.size() - 1).isEmpty()) {
            lines.remove(lines.size() - 1);
        }
        int shown = 0;
        for (String line : lines) {
            if (paging && shown == PAGE_LINES) {
                write("--More--");
                final int key = readKey();
                write("\r        \r");
                if (key < 0) {
                    return;
                }
                if (key == 'q') {
                    return;
                }
                shown = 0;
            }
            write(line + CRLF);
            shown++;
        }
    }

    /**
     * Reads a line, echoing it when asked. Line ends are CR, LF or CR LF; backspace removes a
     * character; Ctrl+C drops the line; Telnet commands are skipped.
     */
    private String readLine(boolean echo) throws IOException {
        final StringBuilder line = new StringBuilder();
        while (true) {
            final int c = readByte();
            if (c < 0) {
                return null;
            }
            if (c == '\r' || c == '\n') {
                if (c == '\r') {
                    skipLineFeed();
                }
                write(CRLF);
                return line.toString();
            }
            if (c == 3) {
                write("^C" + CRLF);
                return "";
            }
            if (c == 8 || c == 127) {
                if (line.length() > 0) {
                    line.setLength(line.length() - 1);
                    if (echo) {
                        write("\b \b");
                    }
                }
                continue;
            }
            line.append((char) c);
            if (echo) {
                out.write(c);
                out.flush();
            }
        }
    }

    private int readKey() throws IOException {
        return readByte();
    }

    private void skipLineFeed() throws IOException {
        in.mark(1);
        if (in.available() > 0) {
            final int next = in.read();
            if (next != '\n' && next != 0) {
                in.reset();
            }
        }
    }

    private int readByte() throws IOException {
        while (true) {
            final int c = in.read();
            if (telnet && c == 255) {
                final int command = in.read();
                if (command >= 251 && command <= 254) {
                    in.read();
                } else if (command == 250) {
                    int b;
                    while ((b = in.read()) >= 0) {
                        if (b == 255 && in.read() == 240) {
                            break;
                        }
                    }
                }
                continue;
            }
            return c;
        }
    }

    private void write(String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
