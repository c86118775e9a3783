/*
 * Declares the system-level operations for licensing, database connectivity, versions and
 * identity. These cover reaching and syncing with the licensing server, refreshing and reporting
 * the license key, and checking for newer versions. Callers can also read the database config,
 * group and FQDN. Three methods are Spring listeners for licensing events, and onApplicationStart
 * listens for context refresh.
 */
package net.dravevan.system;

import java.util.Optional;

import net.dravevan._new.infrastructure.fqdn.FQDN;
import net.dravevan.common.support.PostMethodCallback;
import net.dravevan.data.database.config.AbstractDatabaseConfig;
import net.dravevan.data.schema.system.GroupEntity;

import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;

import software.pritanor.licensesing.api.dravevan.v2.ProductVersionDto;
import software.pritanor.dravevan.licensing.spi.event.LicenseKeyErrorEvent;
import software.pritanor.dravevan.licensing.spi.event.NewRevisionNumberEvent;
import software.pritanor.dravevan.licensing.spi.event.ServerUnreachableEvent;
import software.pritanor.dravevan.licensing.spi.state.LicenseKeyState;

public interface Dravevan {

    /**
     * Check if it is possible to communicate with licensing server.
     */
    void checkLicensingServerReachability();

    void refreshLicenseKey();

    AbstractDatabaseConfig getDatabaseConfig();

    String getPropertyLicenseKey();

    /**
     * With Spring async support enabled, these licensing-event handlers run on an executor thread,
     * so the code that publishes the event does not wait for them.
     */
    @Async
    @EventListener
    void onNewRevisionNumberEvent(final NewRevisionNumberEvent event);

    @Async
    @EventListener
    void onLicenseKeyErrorEvent(final LicenseKeyErrorEvent event);

    @Async
    @EventListener
    void onCommunicationErrorEvent(final ServerUnreachableEvent event);

    void syncWithLicenseServer();

    /**
     * Runs asynchronously, so the connectivity result reaches the caller through the callback
     * rather than a return value.
     */
    @Async
    void checkDravevanToDatabaseConnectivity(final PostMethodCallback<Boolean> callback);

    LicenseKeyState getLicenseKeyState();

    GroupEntity getGroup();

    void checkNewVersion();

    String getVersion();

    Optional<ProductVersionDto> getNewerVersion();

    /**
     * Not marked Async: Spring publishes ContextRefreshedEvent on each context refresh, and this
     * handler runs on the publishing thread.
     */
    @EventListener
    void onApplicationStart(final ContextRefreshedEvent event);

    FQDN getFQDN();
}
