/*
 * Loads trust certificates from a configured folder and reloads them whenever that folder changes,
 * passing each loaded set to an SslFactoryProvider. init checks the folder, loads once on the
 * calling thread, then starts one background thread that watches the folder. Each burst of file
 * events is followed by a 500 ms quiet wait before one full reload. A file name may carry its
 * password after a delimiter taken from SslProperties.
 */
package net.dravevan.ssl;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.dravevan.ssl.context.ExternalCertificate;
import net.dravevan.ssl.context.ExternalCertificatesWrapper;
import net.dravevan.ssl.context.SslCertificateException;
import net.dravevan.ssl.context.SslProperties;
import net.dravevan.unsorted.ApplicationName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertificateLoader {

    private static final Logger log = LoggerFactory.getLogger(CertificateLoader.class);

    private final SslProperties sslProperties;
    private final SslFactoryProvider sslFactoryProvider;

    /**
     * Runs only the watch loop, so every reload after the first one in init happens on this
     * thread.
     */
    private final ExecutorService threadExecutor = Executors.newSingleThreadExecutor();

    void init() throws SslCertificateException {
        log.info("Validating folder: '{}'", sslProperties.getCertFolder());
        validateProperties();

        // The first load is synchronous, so certificates are in place before init returns; if the
        // folder cannot be listed, nothing is set.
        reloadCerts();

        log.info("Starting watcher on folder: '{}'", sslProperties.getCertFolder());
        threadExecutor.submit(this::watchSilently);
    }

    void destroy() {
        // shutdownNow interrupts the blocked take or poll call, which ends the loop through the
        // InterruptedException branch in watchSilently.
        threadExecutor.shutdownNow();
    }

    private void watchSilently() {
        try {
            startWatchingForChanges();
        } catch (IOException e) {
            log.warn("Custom certificate watcher is not able to register to dir: '{}'", sslProperties.getCertFolder(), e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, which was cleared when the InterruptedException was
            // thrown.
            Thread.currentThread().interrupt();
            log.debug("Custom certificate watcher has been stopped due to ", e);
        }
    }

    private void startWatchingForChanges() throws IOException, InterruptedException {
        Path dir = Paths.get(sslProperties.getCertFolder());

        try (WatchService watcher = FileSystems.getDefault().newWatchService()) {
            dir.register(
                    watcher,
                    StandardWatchEventKinds.ENTRY_CREATE,
                    StandardWatchEventKinds.ENTRY_MODIFY,
                    StandardWatchEventKinds.ENTRY_DELETE
            );

            while (true) {
                // Wait for the file changed event
                WatchKey key = watcher.take();
                // Polls for available events
                key.pollEvents();
                // Resets the watch key to be reusable. If the watch key could not be reset it is no longer valid and watching stops.
                boolean valid = key.reset();
                // Returning closes the watch service through try-with-resources, and no later
                // change triggers a reload.
                if (!valid) {
                    return;
                }

                // After the file change, events can be triggered, which can cause the file to be loaded multiple times
                // In order to prevent the certificate from being loaded several times in a row, before which the previous
                // not fully loaded certificate is not purged, the watcher is set to wait for 500 milliseconds of silence
                // before loading the certificates
                while (true) {
                    // Example: events at 0, 200 and 400 ms each return a key within 500 ms, so
                    // this loop exits near 900 ms and a single reload follows.
                    WatchKey poll = watcher.poll(500, TimeUnit.MILLISECONDS);
                    if (poll == null) {
                        break;
                    }
                    // Events are drained and discarded; which file changed is never checked,
                    // because each reload rereads the whole folder.
                    poll.pollEvents();
                    poll.reset();
                }
                try {
                    reloadCerts();
                } catch (RuntimeException e) {
                    log.warn("Could not reload certificates from folder: '{}'", sslProperties.getCertFolder(), e);
                }
            }
        }
    }

    /**
     * Checks run in this order, so only the first failing condition is reported; any failure stops
     * init before loading or watching starts.
     */
    private void validateProperties() throws SslCertificateException {
        File file = Paths.get(sslProperties.getCertFolder()).toFile();

        if (!file.exists()) {
            throw new SslCertificateException("Defined path: " + sslProperties.getCertFolder() + " does not exists");
        }
        if (!file.isDirectory()) {
            throw new SslCertificateException("Defined path: " + sslProperties.getCertFolder() + " is not a directory");
        }
        if (!file.canRead()) {
            throw new SslCertificateException(ApplicationName.VALUE + " does not have permission to read from " + sslProperties.getCertFolder());
        }
    }

    private void reloadCerts() {
        ExternalCertificatesWrapper certificates = loadCerts();
        // A null result means the folder could not be listed; the previous certificates then stay
        // in use.
        if (certificates != null) {
            sslFactoryProvider.setCertificates(certificates);
        }
    }

    private ExternalCertificatesWrapper loadCerts() {
        File folder = new File(sslProperties.getCertFolder());
        File[] files;

        // We want to protect the application and handle OS caused exceptions
        try {
            files = folder.listFiles();
        } catch (Exception e) {
            log.warn("Could not read files in the folder: '{}'", sslProperties.getCertFolder(), e);
            return null;
        }
        if (files == null) {
            log.warn("Could not read files in the folder: '{}'", sslProperties.getCertFolder());
            return null;
        }

        Set<ExternalCertificate> certificates = new HashSet<>();

        // Every entry, subdirectories included, becomes a certificate; an empty folder yields an
        // empty wrapper, which replaces any earlier certificates.
        for (File file : files) {
            certificates.add(createCertificate(file.toPath()));
        }

        return new ExternalCertificatesWrapper(certificates);
    }

    private ExternalCertificate createCertificate(Path path) {
        String password = null;

        String fileName = path.getFileName().toString();

        int startIndex = fileName.lastIndexOf(sslProperties.getPasswordDelimiter());

        // Example with delimiter '#': in 'ca#secret.p12' the '#' is at 2 and the last '.' at 9, so
        // the password is 'secret'; in 'ca.p12#secret' the dot comes first, so the text runs to
        // the end. With no delimiter, the password stays null.
        if (startIndex != -1) {
            int endIndex = fileName.lastIndexOf(".");
            password = fileName.substring(startIndex + 1, endIndex > startIndex ? endIndex : fileName.length());
        }
        return new ExternalCertificate(path, password);
    }

    public CertificateLoader(final SslProperties sslProperties, final SslFactoryProvider sslFactoryProvider) {
        this.sslProperties = sslProperties;
        this.sslFactoryProvider = sslFactoryProvider;
    }
}
