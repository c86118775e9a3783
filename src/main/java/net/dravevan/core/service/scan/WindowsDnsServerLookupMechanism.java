package net.dravevan.core.service.scan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.minidns.dnsserverlookup.AbstractDnsServerLookupMechanism;

/**
 * DNS servers of a Windows host, read from "ipconfig /all", where Java gives none.
 */
public final class WindowsDnsServerLookupMechanism extends AbstractDnsServerLookupMechanism {

    public static final WindowsDnsServerLookupMechanism INSTANCE = new WindowsDnsServerLookupMechanism();

    private static final Pattern DNS_SERVERS_LINE = Pattern.compile("^\\s*DNS Servers[ .]*:\\s*(\\S+)");
    private static final Pattern CONTINUATION_LINE = Pattern.compile("^\\s{20,}(\\d{1,3}(?:\\.\\d{1,3}){3}|[0-9a-fA-F:]+:[0-9a-fA-F:]+)\\s*$");

    /**
     * After the mechanisms minidns has for other systems.
     */
    private static final int PRIORITY = 2000;

    private WindowsDnsServerLookupMechanism() {
        super(WindowsDnsServerLookupMechanism.class.getSimpleName(), PRIORITY);
    }

    @Override
    public boolean isAvailable() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    }

    @Override
    public List<String> getDnsServerAddresses() {
        if (!isAvailable()) {
            return null;
        }
        final List<String> servers = new ArrayList<>();
        try {
            final Process process = new ProcessBuilder("ipconfig", "/all").redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), Charset.defaultCharset()))) {
                boolean inServers = false;
                String line;
                while ((line = reader.readLine()) != null) {
                    final Matcher first = DNS_SERVERS_LINE.matcher(line);
                    if (first.find()) {
                        servers.add(first.group(1));
                        inServers = true;
                        continue;
                    }
                    final Matcher next = CONTINUATION_LINE.matcher(line);
                    if (inServers && next.find()) {
                        servers.add(next.group(1));
                    } else {
                        inServers = false;
                    }
                }
            }
        } catch (IOException e) {
            return null;
        }
        return servers.isEmpty() ? null : servers;
    }
}
