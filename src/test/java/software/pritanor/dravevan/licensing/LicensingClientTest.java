/*
 * Builds the licensing client through the program's own Spring configuration in an
 * ApplicationContextRunner, with its address setting pointed at a local licensing server that
 * refuses every licence, and checks what each client call returns or throws. The program helper
 * assembles the context from the SSL, licensing stage and licensing configurations plus the beans
 * they depend on. It also registers Events, which records every AbstractDravevanEvent published
 * during a run, so each test can check which calls publish events. One server is shared by all
 * tests through the BeforeAll/AfterAll pair, while the tests that need a closed address, a
 * plain-text peer or a release file set up their own.
 */
package software.pritanor.dravevan.licensing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dravevan.DravevanProperties;
import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.schema.zone.ProxyType;
import net.dravevan.ssl.SslConfiguration;
import net.dravevan.unsorted.ErrorCode;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.event.EventListener;

import software.pritanor.dravevan.licensing.offline.OfflineLicensingClientImpl;
import software.pritanor.dravevan.licensing.spi.LicensingClient;
import software.pritanor.dravevan.licensing.spi.event.LicenseKeyErrorEvent;
import software.pritanor.dravevan.licensing.spi.event.ServerUnreachableEvent;
import software.pritanor.dravevan.licensing.spi.exception.LicenseKeyErrorCode;
import software.pritanor.dravevan.licensing.spi.exception.LicenseKeyException;
import software.pritanor.dravevan.licensing.spi.exception.ServerUnreachableException;
import software.pritanor.licensesing.api.dravevan.v3.DevicesAdditionRequest;

import stubs.licensing.LicensingServerStandIn;

/**
 * The licensing client as the program builds it (LicensingStageAutoConfiguration and
 * LicensingConfiguration), pointed by its setting at the licence-server stand-in, which refuses
 * every licence.
 */
class LicensingClientTest {

    /**
     * The server holds no licence for this key, so every keyed call is refused with
     * LICENSE_NOT_FOUND.
     */
    private static final String KEY = "NO-SUCH-LICENSE-KEY";

    /**
     * A single zone with an id and an address, the smallest device set that deviceAddition
     * accepts; Set.of makes it immutable.
     */
    private static final Set<DevicesAdditionRequest.Zone> ONE_DEVICE = Set.of(DevicesAdditionRequest.Zone.builder()
            .zoneUuid("Z-1")
            .address("192.0.2.10")
            .build());

    /**
     * Static because the BeforeAll and AfterAll methods that start and close it must be static
     * under JUnit's default per-method test instances.
     */
    private static LicensingServerStandIn licensingServer;

    @BeforeAll
    static void startLicensingServer() throws Exception {
        // The release file argument is null, so this server offers no latest version, which
        // latestVersionIsAskedFromTheLicensingServer relies on for its empty case.
        licensingServer = LicensingServerStandIn.start(0, null);
    }

    @AfterAll
    static void stopLicensingServer() {
        licensingServer.close();
    }

    @Test
    void keyCheckIsRefused() {
        // Each run builds a fresh context, so the Events bean starts empty in every test.
        program(licensingServer.getAddress()).run(context -> {
            final LicensingClient client = context.getBean(LicensingClient.class);

            // The server is reachable even though it refuses every licence, so the health check
            // passes.
            assertTrue(client.healthCheck());

            final LicenseKeyException refusal = assertThrows(LicenseKeyException.class, () -> client.validateLicenseKey(KEY));
            // A refusal carries two codes: the licensing-specific one and the program-wide
            // ErrorCode asserted next.
            assertEquals(LicenseKeyErrorCode.LICENSE_NOT_FOUND, refusal.getLicenseKeyErrorCode());
            assertEquals(ErrorCode.INVALID_LICENSE_KEY, refusal.getErrorCode());

            assertThrows(LicenseKeyException.class, () -> client.sync(KEY));
            // Neither the refused validation nor the refused sync publishes an event, unlike the
            // additions in the next test.
            assertTrue(context.getBean(Events.class).received.isEmpty());
        });
    }

    @Test
    void deviceAndZoneAdditionAreRefused() {
        program(licensingServer.getAddress()).run(context -> {
            final LicensingClient client = context.getBean(LicensingClient.class);

            final LicenseKeyException refusal = assertThrows(LicenseKeyException.class, () -> client.deviceAddition(KEY, ONE_DEVICE));
            assertEquals(LicenseKeyErrorCode.LICENSE_NOT_FOUND, refusal.getLicenseKeyErrorCode());
            // Zone addition is refused the same way; its name, "2" and proxy type only have to
            // form a well-formed request.
            assertThrows(LicenseKeyException.class, () -> client.zoneAddition(KEY, "Branch", "2", ProxyType.EMBEDDED));

            final List<Object> events = context.getBean(Events.class).received;
            // Each refused addition publishes one LicenseKeyErrorEvent, so there are two events,
            // added in the order of the calls.
            assertEquals(2, events.size());
            assertEquals(LicenseKeyErrorCode.LICENSE_NOT_FOUND, ((LicenseKeyErrorEvent) events.get(0)).getErrorCode());
        });
    }

    @Test
    void unreachableServerPutsTheClientOffline() {
        // The server is started and closed right away only to obtain an address that nothing
        // listens on any more.
        final String closedAddress;
        try (LicensingServerStandIn stopped = LicensingServerStandIn.start(0, null)) {
            closedAddress = stopped.getAddress();
        } catch (Exception e) {
            // The lambda-free block cannot throw checked exceptions from this method, so any
            // failure is wrapped unchecked.
            throw new IllegalStateException(e);
        }

        program(closedAddress).run(context -> {
            final LicensingClient client = context.getBean(LicensingClient.class);

            // When the server cannot be reached, the health check returns false instead of
            // throwing.
            assertFalse(client.healthCheck());
            // refresh throws but publishes nothing, because the event count below is one and it
            // belongs to deviceAddition.
            assertThrows(ServerUnreachableException.class, () -> client.refresh(KEY));
            final ServerUnreachableException unreachable = assertThrows(ServerUnreachableException.class, () -> client.deviceAddition(KEY, ONE_DEVICE));
            // A refused connection is not a TLS failure, so the flag stays false.
            assertFalse(unreachable.isSslFailed());

            final List<Object> events = context.getBean(Events.class).received;
            assertEquals(1, events.size());
            // The single event wraps an exception equal to the one deviceAddition threw.
            assertEquals(unreachable, ((ServerUnreachableEvent) events.get(0)).getException());
        });
    }

    @Test
    void serverWithoutTlsIsAnSslFailure() throws Exception {
        // a peer that answers the TLS handshake in plain text, where the address asks for https
        try (ServerSocket plainPeer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Answers every connection with a plain HTTP reply, so a client expecting a TLS
            // handshake receives non-TLS bytes; accept throws once the ServerSocket closes at the
            // end of the try, and that ends the thread.
            final Thread peer = new Thread(() -> {
                while (!plainPeer.isClosed()) {
                    try (Socket socket = plainPeer.accept()) {
                        socket.getOutputStream().write("HTTP/1.1 400 Bad Request\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    } catch (IOException closed) {
                        return;
                    }
                }
            });
            // As a daemon, the thread cannot keep the JVM alive if it is still blocked in accept.
            peer.setDaemon(true);
            peer.start();

            // The https scheme makes the client attempt TLS against the plain peer, and the
            // failure surfaces as ServerUnreachableException with isSslFailed true.
            program("https://127.0.0.1:" + plainPeer.getLocalPort()).run(context -> assertTrue(
                    assertThrows(ServerUnreachableException.class, () -> context.getBean(LicensingClient.class).deviceAddition(KEY, ONE_DEVICE))
                            .isSslFailed()));
        }
    }

    @Test
    void latestVersionIsAskedFromTheLicensingServer(@TempDir final Path folder) throws Exception {
        // The server started with this file reports it as the latest release.
        final Path latest = Files.writeString(folder.resolve("latest.json"),
                "{\"version\":\"9.1.0\",\"url\":\"https://example.org/9.1.0\",\"description\":\"Fixes\"}");

        try (LicensingServerStandIn withRelease = LicensingServerStandIn.start(0, latest)) {
            program(withRelease.getAddress()).run(context ->
                    assertEquals("9.1.0", context.getBean(LicensingClient.class).getLatestVersion().orElseThrow().getVersion()));
        }
        // The shared server has no release file, so the result is an empty Optional, not an
        // exception.
        program(licensingServer.getAddress()).run(context ->
                assertTrue(context.getBean(LicensingClient.class).getLatestVersion().isEmpty()));
    }

    @Test
    void offlineProfileRefusesWithoutItsCertificates() {
        // With the offline-licensing profile active, the configuration supplies
        // OfflineLicensingClientImpl, and the key argument is a certificate name; because no
        // certificates are present, verification fails with LICENSE_CERTIFICATE_GENERIC.
        program(licensingServer.getAddress()).withPropertyValues("spring.profiles.active=offline-licensing").run(context -> {
            final LicensingClient client = context.getBean(LicensingClient.class);
            assertInstanceOf(OfflineLicensingClientImpl.class, client);

            assertEquals(LicenseKeyErrorCode.LICENSE_CERTIFICATE_GENERIC,
                    assertThrows(LicenseKeyException.class, () -> client.validateLicenseKey("license.crt")).getLicenseKeyErrorCode());
            // the first refresh verifies again, the next one within the skip period repeats the stored failure
            assertThrows(LicenseKeyException.class, () -> client.refresh("license.crt"));
            assertThrows(LicenseKeyException.class, () -> client.refresh("license.crt"));
        });
    }

    /**
     * Supplies the beans that the licensing configurations take from the wider program: properties
     * with a version set, an ObjectMapper, a RepositoryProvider with no repositories, and the
     * Events recorder.
     */
    private static ApplicationContextRunner program(final String licensingServerAddress) {
        final DravevanProperties dravevanProperties = new DravevanProperties();
        dravevanProperties.setVersion("0.0.0-test");

        return new ApplicationContextRunner()
                .withPropertyValues("dravevan.server.licensing.address=" + licensingServerAddress,
                        "dravevan.server.licensing.rest-call-timeout=10000")
                .withUserConfiguration(SslConfiguration.class, LicensingStageAutoConfiguration.class, LicensingConfiguration.class)
                .withBean(DravevanProperties.class, () -> dravevanProperties)
                .withBean(ObjectMapper.class)
                .withBean(RepositoryProvider.class, () -> RepositoryProvider.builder().repositories(List.of()).build())
                .withBean(Events.class);
    }

    /**
     * Its EventListener method receives every AbstractDravevanEvent the context publishes; the
     * copy-on-write list tolerates additions from a thread other than the one reading it.
     */
    static class Events {

        final List<Object> received = new CopyOnWriteArrayList<>();

        @EventListener
        void on(final AbstractDravevanEvent event) {
            received.add(event);
        }
    }
}
