/*
 * Determines the host's fully qualified domain name by running an operating system command. On
 * Windows, the output of 'net config workstation' is parsed with a regular expression. If the
 * command or the parse fails, it falls back to the canonical name of the local host address. On
 * other systems the output of 'hostname -f' is used as is. The result is always wrapped in an
 * FQDN, holding either the trimmed name or null when none was found.
 */
package net.dravevan._new.infrastructure.fqdn;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;

import net.dravevan.unsorted.Util;

import org.apache.logging.log4j.util.Strings;

@Slf4j
public final class FqdnResolver {

    /**
     * Case-insensitive and multiline, with two alternatives. Group 1 takes the rest of a line
     * starting 'full computer name'. Group 2 takes the text between 'full computer name' and 'user
     * name' after getOutputOf has joined lines with no separator; for example, 'Computer name
     * \\PC1 Full Computer name   pc1.lanUser name  x' gives 'pc1.lan'.
     */
    static final Pattern WINDOWS_FQDN_REGEX = Pattern.compile("(?im)^full computer name ++(.+)$|computer name.+?full computer name ++(.+?) *+user ?names? ");

    public static FQDN getSystemFqdn() {
        String fqdn;

        if (Util.isWindows()) {
            fqdn = getOutputOf("cmd /c net config workstation");
            if (fqdn != null) {
                fqdn = getWinFqdn(fqdn);
            }

            if (fqdn == null) {
                // fallback FQDN resolution using java utils
                try {

                    log.info("Falling back to FQDN lookup through localhost due to previous error");
                    fqdn = InetAddress.getLocalHost().getCanonicalHostName();

                } catch (UnknownHostException e) {
                    log.warn("Error looking up system FQDN: '{}', '{}'",
                            e.getClass().getSimpleName(),
                            e.getMessage());
                }
            }
        } else { // Linux, Unix
            fqdn = getOutputOf("hostname -f");
        }

        // Null or empty output from either path gives an FQDN holding null.
        if (fqdn != null && !fqdn.isEmpty()) {
            return new FQDN(fqdn.trim());
        } else {
            return new FQDN(null);
        }
    }

    private static String getOutputOf(String command) {
        Process p = null;
        try {

            p = Runtime.getRuntime().exec(command);
            // Blocks until the command exits; a non-zero exit code makes the lookup return null.
            int exitValue = p.waitFor();

            if (exitValue != 0) {
                log.warn("Error looking up system FQDN. Lookup process exited with exit code '{}'", exitValue);
                return null;
            }

            BufferedReader stdOut = new BufferedReader(new InputStreamReader(p.getInputStream()));
            BufferedReader stdError = new BufferedReader(new InputStreamReader(p.getErrorStream()));

            // Any error output that is ready to read counts as a failure, even after exit code 0.
            if (stdError.ready()) {
                StringBuilder errOutput = new StringBuilder();
                String outLine;

                while ((outLine = stdError.readLine()) != null) {
                    errOutput.append(outLine);
                }

                log.warn("Error looking up system FQDN. Lookup process produced error: '{}'", errOutput.toString());
                return null;
            }

            StringBuilder stdOutput = new StringBuilder();
            String outLine;

            while ((outLine = stdOut.readLine()) != null) {
                stdOutput.append(outLine);
            }

            return stdOutput.toString();

        } catch (InterruptedException ign) {

            // Restores the interrupt flag so callers can still see the interruption.
            Thread.currentThread().interrupt();
            return null;

        } catch (IOException e) {

            log.warn("Error looking up system FQDN: '{}', '{}'",
                    e.getClass().getSimpleName(),
                    e.getMessage());
            return null;

        } finally {
            cleanupProcess(p);
        }
    }

    static String getWinFqdn(String cmdOutput) {
        String fqdn = null;
        Matcher m = WINDOWS_FQDN_REGEX.matcher(cmdOutput);
        if (!m.find()) {
            log.warn("Unable to parse output of '{}' for the system FQDN. Output: '{}'", "net config workstation", cmdOutput);
        } else {
            // A match sets only one group, and isBlank treats the unset one as blank, so group 2
            // is used when the first alternative did not match.
            fqdn = !Strings.isBlank(m.group(1)) ? m.group(1) : m.group(2);
        }

        return fqdn;
    }

    private static void cleanupProcess(Process p) {
        if (p == null) {
            return;
        }

        // Each stream is closed in its own try block so that a failure on one does not skip the
        // others.
        try {
            p.getOutputStream()
                    .close();
        } catch (IOException ign) {
        }

        try {
            p.getInputStream()
                    .close();
        } catch (IOException ign) {
        }

        try {
            p.getErrorStream()
                    .close();
        } catch (IOException ign) {
        }
    }

}
