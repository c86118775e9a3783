/*
 * Tracks the licensing health of the running server: the license key state, whether the licensing
 * server is reachable, the local revision number of license data, and any newer product version.
 * Event handlers and the refresh and reachability checks update this shared state under read-write
 * locks, and they publish Spring application events only when a value actually changes. A gap in
 * revision numbers triggers syncWithLicenseServer, which an atomic flag and the
 * LicenseOperationLock, keyed by the group's license key, keep to one run at a time. The FQDN is
 * resolved once in afterPropertiesSet, so getFQDN returns null before Spring has initialised the
 * bean.
 */
package net.dravevan.system;

import java.time.Instant;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.infrastructure.fqdn.FQDN;
import net.dravevan._new.infrastructure.fqdn.FqdnResolver;
import net.dravevan.business.file.MalformedDatabaseConfigException;
import net.dravevan.business.file.DravevanConfigFile;
import net.dravevan.business.sync.SyncException;
import net.dravevan.business.sync.license.LicenseSyncer;
import net.dravevan.business.version.NewerDravevanVersionEvent;
import net.dravevan.business.version.VersionComparator;
import net.dravevan.DravevanProperties;
import net.dravevan.common.support.PostMethodCallback;
import net.dravevan.data.database.Database;
import net.dravevan.data.database.config.AbstractDatabaseConfig;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.system.event.ServerReadyEvent;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.event.ContextRefreshedEvent;

import software.pritanor.licensesing.api.dravevan.v2.ProductVersionDto;
import software.pritanor.licensesing.api.dravevan.v3.KeyRefreshResponse;
import software.pritanor.dravevan.licensing.LicenseOperationLock;
import software.pritanor.dravevan.licensing.spi.LicensingClient;
import software.pritanor.dravevan.licensing.spi.event.LicenseKeyErrorEvent;
import software.pritanor.dravevan.licensing.spi.event.LicenseKeyStateChangeEvent;
import software.pritanor.dravevan.licensing.spi.event.LicensingReachabilityEvent;
import software.pritanor.dravevan.licensing.spi.event.NewRevisionNumberEvent;
import software.pritanor.dravevan.licensing.spi.event.ServerUnreachableEvent;
import software.pritanor.dravevan.licensing.spi.exception.LicenseKeyErrorCode;
import software.pritanor.dravevan.licensing.spi.exception.LicenseKeyException;
import software.pritanor.dravevan.licensing.spi.exception.LicensingException;
import software.pritanor.dravevan.licensing.spi.exception.ServerUnreachableException;
import software.pritanor.dravevan.licensing.spi.state.LicenseKeyState;

@RequiredArgsConstructor
@Slf4j
class DravevanImpl implements Dravevan, InitializingBean {

    private final ApplicationEventPublisher eventPublisher;
    private final DravevanProperties dravevanProperties;
    private final DravevanConfigFile dravevanConfigFile;
    private final Database database;
    private final LicensingClient licensingClient;
    private final GroupRepository groupRepo;
    private final VersionComparator versionComparator;
    private final LicenseOperationLock lock;
    private final LicenseSyncer licenseSyncer;
    /**
     * Set while a license sync runs; compareAndSet in syncWithLicenseServer makes a second caller
     * skip instead of waiting.
     */
    private final AtomicBoolean syncIsRunning = new AtomicBoolean(false);
    /**
     * The last newer version announced; volatile so getNewerVersion sees checkNewVersion's write
     * without a lock.
     */
    private volatile ProductVersionDto newerVersion;

    /**
     * Guards licenseKeyState; writers compare and swap under the write lock, and
     * getLicenseKeyState reads under the read lock.
     */
    private final ReadWriteLock licenseKeyStateLock = new ReentrantReadWriteLock();

    /**
     * Starts as OK and stays OK until a license error arrives.
     */
    private LicenseKeyState licenseKeyState = LicenseKeyState.OK;

    /**
     * Starts at 0, so the first remote revision above 1 forces a full sync rather than an
     * increment.
     */
    private final AtomicLong localRevisionNumber = new AtomicLong();

    /**
     * Guards unreachableSince for both the marking and the clearing paths.
     */
    private final ReadWriteLock licensingServerLock = new ReentrantReadWriteLock();

    /**
     * Null while the server counts as reachable; otherwise the moment the first failure in the
     * current outage was recorded.
     */
    private Instant unreachableSince;

    private FQDN fqdn;

    @Override
    public void afterPropertiesSet() {
        fqdn = FqdnResolver.getSystemFqdn();
    }

    @Override
    public FQDN getFQDN() {
        return fqdn;
    }

    @Override
    public void onNewRevisionNumberEvent(NewRevisionNumberEvent event) {
        updateRevisionNumber(event.getRevisionNumber());
    }

    @Override
    public void onLicenseKeyErrorEvent(LicenseKeyErrorEvent event) {
        updateLicenseKeyState(event.getErrorCode());
    }

    @Override
    public void onCommunicationErrorEvent(ServerUnreachableEvent event) {
        updateLicensingServerState(event.getException().isSslFailed());
    }

    private void updateRevisionNumber(long newRevisionNumber) {
        log.debug("Updating local revision number '{}' to remote revision number '{}'", localRevisionNumber, newRevisionNumber);

        boolean requiresSync = false;

        log.debug("Comparing localRevNumber '{}' to remoteRevNumber '{}'", localRevisionNumber, newRevisionNumber);
        // Only a gap of exactly one is applied locally. For example, with local 5 and remote 6 the
        // local value becomes 6. With remote 8 the gap is 3, so a sync runs and replaces the local
        // value with the syncer's result. Remote values at or below local are ignored.
        final long revNumberDifference = newRevisionNumber - localRevisionNumber.get();

        if (revNumberDifference == 1) {
            localRevisionNumber.incrementAndGet();
            log.debug("Local rev number incremented to '{}'", localRevisionNumber);
        } else if (revNumberDifference > 1) {
            log.debug("Revision number difference is more than 1, requesting license sync");
            requiresSync = true;
        }

        if (requiresSync) {
            syncWithLicenseServer();
        }
    }

    private void updateLicenseKeyState(LicenseKeyErrorCode errorCode) {

        log.debug("Checking for update license key state '{}'", errorCode);

        final LicenseKeyState licenseKeyStateCandidate;

        // Each listed error code maps to the state of the same meaning; any other code falls to
        // default and resets the state to OK. A null code makes the switch throw
        // NullPointerException.
        switch (errorCode) {

            case LICENSE_AMOUNT_EXCEEDED: {
                licenseKeyStateCandidate = LicenseKeyState.AMOUNT_EXCEEDED;
                break;
            }

            case LICENSE_NOT_FOUND: {
                licenseKeyStateCandidate = LicenseKeyState.NOT_FOUND;
                break;
            }

            case LICENSE_CERTIFICATE_GENERIC: {
                licenseKeyStateCandidate = LicenseKeyState.LICENSE_CERTIFICATE_GENERIC;
                break;
            }

            case LICENSE_CERTIFICATE_LOADING_ERROR: {
                licenseKeyStateCandidate = LicenseKeyState.LICENSE_CERTIFICATE_LOADING_ERROR;
                break;
            }

            case LICENSE_CERTIFICATE_SIGNATURE_VERIFICATION_FAILED: {
                licenseKeyStateCandidate = LicenseKeyState.LICENSE_CERTIFICATE_SIGNATURE_VERIFICATION_FAILED;
                break;
            }

            case LICENSE_REVOKED: {
                licenseKeyStateCandidate = LicenseKeyState.LICENSE_REVOKED;
                break;
            }

            case LICENSE_VALIDITY_FAILED: {
                licenseKeyStateCandidate = LicenseKeyState.LICENSE_VALIDITY_FAILED;
                break;
            }

            case LICENSE_SERVER_TIME_BEFORE_APP_BUILD_TIME: {
                licenseKeyStateCandidate = LicenseKeyState.LICENSE_SERVER_TIME_BEFORE_APP_BUILD_TIME;
                break;
            }

            case LICENSE_SERVER_TIME_BEFORE_L1_NOT_BEFORE_TIME: {
                licenseKeyStateCandidate = LicenseKeyState.LICENSE_SERVER_TIME_BEFORE_L1_NOT_BEFORE_TIME;
                break;
            }

            default: {
                licenseKeyStateCandidate = LicenseKeyState.OK;
                break;
            }

        }

        updateLicenseKeyState(licenseKeyStateCandidate);

    }

    private void updateLicenseKeyState(LicenseKeyState state) {

        boolean stateChanged = false;

        // The compare and assign share one write lock so that two concurrent updates can't both
        // see a change and publish twice.
        licenseKeyStateLock.writeLock().lock();

        try {

            if (state != this.licenseKeyState) {
                log.info("Setting new license key state '{}'", state);
                this.licenseKeyState = state;
                stateChanged = true;
            }

        } finally {
            licenseKeyStateLock.writeLock().unlock();
        }

        // Publishing happens after the lock is released, so listener work never holds up readers
        // of getLicenseKeyState.
        if (stateChanged) {
            eventPublisher.publishEvent(new LicenseKeyStateChangeEvent(state));
        }

    }

    private void updateLicensingServerState(boolean sslFailed) {

        boolean stateChanged = false;

        licensingServerLock.writeLock().lock();

        try {

            // Only the first failure of an outage sets the timestamp and publishes; repeated
            // failures keep the original time and stay silent until
            // checkLicensingServerReachability clears it.
            if (Objects.isNull(unreachableSince)) {
                unreachableSince = Instant.now();
                stateChanged = true;
            }

        } finally {
            licensingServerLock.writeLock().unlock();
        }

        if (stateChanged) {

            LicensingReachabilityEvent event;

            // The SSL failure flag from the exception picks which event constructor is used.
            if (sslFailed) {
                event = new LicensingReachabilityEvent();
            } else {
                event = new LicensingReachabilityEvent(false);
            }

            eventPublisher.publishEvent(event);
        }
    }

    @Override
    public void syncWithLicenseServer() {
        log.debug("Trying to license sync");

        // Atomically claims the run; a concurrent caller logs and returns without syncing.
        if (!syncIsRunning.compareAndSet(false, true)) {
            log.info("Skipping, license synchronization already running");
            return;
        }

        // Marks a licensing operation as running for this key, which makes refreshLicenseKey skip
        // its revision check meanwhile.
        lock.beforeOperation(getGroup().getLicenseKey());

        log.debug("Running license sync");

        try {

            Long revisionNumber = licenseSyncer.sync();
            // The local revision number is replaced by the value the syncer returns; on
            // SyncException it keeps its old value.
            localRevisionNumber.set(revisionNumber);

        } catch (SyncException e) {
            log.warn("Failed to sync license", e);
        } finally {
            // The flag and the operation lock are both released in finally, so a failed sync
            // doesn't block later ones. The group is looked up again here, which means a second
            // repository query.
            syncIsRunning.set(false);
            lock.afterOperation(this.getGroup().getLicenseKey());
        }

        log.debug("Synchronizing license finished");
    }

    @Override
    public void checkLicensingServerReachability() {

        log.debug("Checking licensing server reachability");

        // This method only clears the unreachable state; marking the server unreachable happens
        // through updateLicensingServerState.
        boolean online = licensingClient.healthCheck();

        if (online) {

            boolean stateChanged = false;

            licensingServerLock.writeLock().lock();

            try {
                // A reachable event is published only on the transition out of an outage, not on
                // every successful health check.
                if (Objects.nonNull(unreachableSince)) {
                    unreachableSince = null;
                    stateChanged = true;
                }
            } finally {
                licensingServerLock.writeLock().unlock();
            }

            if( stateChanged ) {
                eventPublisher.publishEvent(new LicensingReachabilityEvent(true));
            }

        } else {
            log.debug("No i can't");
        }

    }

    @Override
    public void refreshLicenseKey() {
        try {
            GroupEntity group = getGroup();

            KeyRefreshResponse refreshResponse;

            try {

                refreshResponse = licensingClient.refresh(group.getLicenseKey());

                // A successful refresh resets any earlier license key error to OK.
                updateLicenseKeyState(LicenseKeyState.OK);

            } catch (LicensingException e) {

                log.debug("License refresh failed: '{}'", e.getMessage());

                // Key errors update the key state, and an unreachable server starts an outage with
                // sslFailed false. Other LicensingException types are only logged, and every
                // failure skips the revision check.
                if (e instanceof LicenseKeyException) {
                    LicenseKeyException licenseKeyException = (LicenseKeyException) e;
                    updateLicenseKeyState(licenseKeyException.getLicenseKeyErrorCode());
                } else if (e instanceof ServerUnreachableException) {
                    updateLicensingServerState(false);
                }

                return;
            }

            // While a sync or other licensing operation holds the key, its result will set the
            // revision number, so a second sync isn't started.
            if( lock.isOperationRunning(group.getLicenseKey()) ) {
                log.debug("Licensing operation is running, skipping revision number check");
                return;
            }

            long localRevNumber = localRevisionNumber.get();

            // Unlike updateRevisionNumber, any higher remote number triggers a full sync, even a
            // gap of one. For example, local 4 and remote 7 sync, while local 7 and remote 7 do
            // nothing.
            if (localRevNumber < refreshResponse.getRevisionNumber()) {
                log.debug("Local revision number '{}' differs to remote revision number '{}'",
                        localRevNumber, refreshResponse.getRevisionNumber());
                syncWithLicenseServer();
            }

        } catch (Exception e) {
            log.warn("License key refresh failed.", e);
        }
    }

    @Override
    public void checkNewVersion() {

        log.debug("Checking if newer Dravevan version is available");

        // An event is published only for a version greater than the running one and not equal to
        // the last one announced, so each distinct newer version is announced once.
        licensingClient
                .getLatestVersion()
                .filter(rsp -> versionComparator.isGreater(rsp.getVersion(), dravevanProperties.getVersion()))
                .filter(rsp -> !Objects.equals(newerVersion, rsp))
                .ifPresent(rsp -> {
                    log.info("Newer Dravevan version '{}' is available, please upgrade", rsp.getVersion());
                    newerVersion = rsp;
                    eventPublisher.publishEvent(
                            NewerDravevanVersionEvent
                                    .builder()
                                    .version(rsp)
                                    .build()
                    );
                });

    }

    @Override
    public Optional<ProductVersionDto> getNewerVersion() {
        return Optional.ofNullable(newerVersion);
    }

    @Override
    public String getVersion() {
        log.trace("Getting Dravevan version '{}'", dravevanProperties.getVersion());
        return dravevanProperties.getVersion();
    }

    @Override
    public AbstractDatabaseConfig getDatabaseConfig() {
        AbstractDatabaseConfig databaseConfig = null;

        try {
            // Null comes back when the config is malformed, since the exception is swallowed here.
            databaseConfig = dravevanConfigFile.getDatabaseConfig();
        } catch (MalformedDatabaseConfigException ignored) {
        }

        return databaseConfig;
    }

    @Override
    public String getPropertyLicenseKey() {
        return dravevanConfigFile.getLicenseKey();
    }

    @Override
    public void checkDravevanToDatabaseConnectivity(PostMethodCallback<Boolean> callback) {

        try {

            // The result goes to the callback instead of being returned. If the callback itself
            // throws on true, the catch runs it again with false.
            database.testCurrentDatabaseConnection();
            callback.execute(true);

        } catch (Exception ignored) {

            callback.execute(false);

        }
    }

    @Override
    public LicenseKeyState getLicenseKeyState() {

        // Reads under the read lock so the value seen is the one last written under the write
        // lock.
        licenseKeyStateLock.readLock().lock();

        LicenseKeyState state;

        try {
            state = licenseKeyState;
        } finally {
            licenseKeyStateLock.readLock().unlock();
        }

        return state;
    }

    @Override
    public GroupEntity getGroup() {
        // The group with the earliest create time is treated as the system's group; each call
        // queries the repository.
        return groupRepo.findFirstByOrderByCreateTimeAsc();
    }

    @Override
    public void onApplicationStart(ContextRefreshedEvent event) {
        // Publishes through the refreshed context carried by the event rather than the injected
        // publisher.
        event.getApplicationContext().publishEvent(new ServerReadyEvent());
    }

}
