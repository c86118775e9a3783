/*
 * Runs the server side of negotiation with an incoming remote Core as a three-step state machine,
 * one message per step, before normal traffic starts. The init step checks the API version, then
 * the zone found by the request's core id, the zone's access key and its registered remote
 * connection. It then compares the decrypted validation string, installs the zone's cryptor on the
 * connection's serializer and deserializer, and answers with its own encrypted validation string.
 * The sync step reconciles the Core's pending operations and jobs with the local operation
 * register. The done step marks the remote connection as connected and pushes log level and thread
 * pool settings. Any rejected check or thrown exception closes the connection, and the state then
 * stays where it was.
 */
package net.dravevan.business.core.tcp;

import com.google.common.collect.Sets;

import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.core.CoreProperties;
import net.dravevan.business.core.common.connection.CoreConnection;
import net.dravevan.business.core.common.connection.CoreConnectionRegister;
import net.dravevan.business.core.common.connection.RemoteCoreConnection;
import net.dravevan.business.core.common.register.OperationRegister;
import net.dravevan.business.core.specific.operation.AbstractOperation;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.zone.ZoneRepository;
import net.dravevan.data.schema.zone.ProxyType;
import net.dravevan.data.schema.zone.ZoneEntity;

import software.pritanor.core_api.data.ThreadPoolConfig;
import software.pritanor.core_api.negotiation.finalize.NegotiationDone;
import software.pritanor.core_api.negotiation.init.SessionInitRequest;
import software.pritanor.core_api.negotiation.init.SessionInitResponse;
import software.pritanor.core_api.negotiation.synchronize.Operation;
import software.pritanor.core_api.negotiation.synchronize.SessionSyncRequest;
import software.pritanor.core_api.negotiation.synchronize.SessionSyncResponse;
import software.pritanor.core_api.other.logging.UpdateLogLevelRequest;
import software.pritanor.core_api.other.thread.ThreadPoolConfigurationRequest;
import software.pritanor.crypto.StringCryptor;
import software.pritanor.crypto.StringCryptorFactory;
import software.pritanor.tcp.NegotiationData;
import software.pritanor.tcp.security.AccessKeyException;
import software.pritanor.tcp.security.AccessKeyFactory;
import software.pritanor.tcp.security.AccessKeyHolder;
import software.pritanor.tcp.security.ValidationStringUtils;
import software.pritanor.tcp.server.connection.interceptor.negotiation.ServerNegotiationConnectionInterceptor;
import software.pritanor.tcp.server.connection.interceptor.negotiation.ServerNegotiationProcessor;
import software.pritanor.tcp.server.connection.serializer.ServerJsonSerializer;

/**
 * Each instance keeps the progress of one negotiation in instance fields: the state reference plus
 * the core id and versions taken from the init request. An instance shared between connections
 * would therefore mix their progress.
 */
@Slf4j
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
public class NegotiationProcessorImpl implements ServerNegotiationProcessor {

    @NonNull
    private final CoreProperties coreProperties;
    @NonNull
    private final RepositoryProvider repoProvider;
    @NonNull
    private final CoreConnectionRegister coreConnectionRegister;
    @NonNull
    private final AccessKeyFactory accessKeyFactory;
    @NonNull
    private final OperationRegister operationRegister;
    @NonNull
    private final StringCryptorFactory stringCryptorFactory;

    /**
     * Starts at INIT_REQUEST_REQUIRED and moves forward only through setState, after the response
     * for a step has been sent or, for the done step, after setConnected succeeds. A rejected step
     * leaves it unchanged.
     */
    private final AtomicReference<NegotiationState> negotiationStateAtomicRef = new AtomicReference<>(NegotiationState.INIT_REQUEST_REQUIRED);

    /**
     * Filled in by the init step and null before it. The sync and done steps read it to look up
     * the zone again instead of keeping the entity.
     */
    private volatile String coreId;
    private volatile String remoteCoreVersion;
    private volatile String remoteCoreApiVersion;

    @Override
    public boolean isNegotiationRequired() {
        // Stays true through every earlier state, including after a rejected step. It turns false
        // only once the done step has registered the connection.
        return NegotiationState.DONE != negotiationStateAtomicRef.get();
    }

    @Override
    public synchronized void handleNegotiation(final NegotiationData request, final ServerNegotiationConnectionInterceptor connection) {

        final NegotiationState negotiationState = negotiationStateAtomicRef.get();
        log.debug("Handling negotiation request, current state '{}', connection '{}'", negotiationState, connection.getConnectionId());

        try {
            doHandleNegotiation(negotiationState, request, connection);
        } catch (final Exception e) {
            log.warn("Failed to handle negotiation", e);
            connection.close();
        }
    }

    private void doHandleNegotiation(final NegotiationState negotiationState,
                                     final NegotiationData request,
                                     final ServerNegotiationConnectionInterceptor connection) {

        // Each state accepts exactly one message type. DONE falls through to default, so any
        // negotiation data that arrives after completion closes the connection.
        switch (negotiationState) {
            case INIT_REQUEST_REQUIRED:
                handleSessionInitRequest(request, connection);
                break;
            case SYNC_REQUEST_REQUIRED:
                handleSessionSyncRequest(request, connection);
                break;
            case DONE_REQUEST_REQUIRED:
                handleSessionNegotiationDoneRequest(request, connection);
                break;
            default:
                log.warn("Handling '{}' in state '{}' is forbidden", request.getClass().getSimpleName(), negotiationState);
                closeConnection(connection);
        }
    }

    private void handleSessionInitRequest(final NegotiationData request, final ServerNegotiationConnectionInterceptor connection) {

        log.debug("Handling session init request '{}'", request);

        // A message of the wrong type closes the connection without changing the state.
        if (!(request instanceof SessionInitRequest)) {

            log.warn("Failed to negotiate connection, expected '{}' but received '{}'",
                    SessionInitResponse.class.getSimpleName(), request.getClass().getSimpleName());

            closeConnection(connection);
            return;
        }

        final SessionInitRequest sessionInitRequest = (SessionInitRequest) request;

        log.debug("Accepting core connection");

        // Store Core information for further processing
        coreId = sessionInitRequest.getCoreId();
        // These are stored before any check runs, so a rejected init still leaves them set on this
        // instance.
        remoteCoreVersion = sessionInitRequest.getCoreVersion();
        remoteCoreApiVersion = sessionInitRequest.getCoreApiVersion();

        // Compare "API versions"
        if (!coreProperties.getApiVersion().equals(remoteCoreApiVersion)) {

            log.warn(
                    "Remote Core-API version '{}' is not equals to embedded Core-API version '{}'",
                    remoteCoreApiVersion,
                    coreProperties.getApiVersion()
            );

            closeConnection(connection);
            return;
        }

        log.debug("Fetching zone, coreId '{}'", coreId);

        // The core id comes from the request itself. The zone it names supplies the access key
        // that proves the Core is allowed to use that id.
        final ZoneEntity zone = repoProvider.lookup(ZoneRepository.class).findByRemoteCoreData_CoreId(coreId);

        if (zone == null) {

            log.warn("Core connection acceptance denied, zone with coreId '{}' not found in database", coreId);

            closeConnection(connection);
            return;
        }

        // Only zones proxied through a remote Core may accept a Core connection. Zones of any
        // other proxy type are rejected.
        if (zone.getProxyType() != ProxyType.REMOTE_CORE) {

            log.warn("Core connection acceptance denied, zone with coreId '{}' has '{}' proxy type",
                    coreId,
                    zone.getProxyType()
            );

            closeConnection(connection);
            return;
        }

        // A raw access key is required, because the encryption key and the expected validation
        // string are both derived from it.
        if (zone.getRemoteCoreData() == null || zone.getRemoteCoreData().getAccessKey() == null) {

            log.warn("Core connection acceptance denied, zone has 'null' access key");

            closeConnection(connection);
            return;
        }

        log.debug("Fetched zone '{}'", zone);

        // Get remote (not embedded) Core connection
        log.debug("Looking for remote Core connection, zone UUID '{}'", zone.getUuid());

        // The register is keyed by zone UUID. It must already hold a remote connection entry that
        // this negotiation can attach to.
        final CoreConnection coreConnection = coreConnectionRegister.get(zone.getUuid());

        if (coreConnection == null) {

            log.warn("Core connection acceptance denied, Core connection not found in register");

            closeConnection(connection);
            return;
        }

        if (!(coreConnection instanceof RemoteCoreConnection)) {

            log.warn("Core connection acceptance denied, remote Core connection type required, found embedded");

            closeConnection(connection);
            return;
        }

        final RemoteCoreConnection remoteCoreConnection = (RemoteCoreConnection) coreConnection;

        log.debug("Checking if another Core is already connected with given access-key");

        // Rejects a second Core for the same zone at init time. The done step checks again through
        // setConnected, which covers a Core that connected between this step and that one.
        if (remoteCoreConnection.isConnected()) {

            log.warn("Core connection acceptance denied, redundant connection for zone name '{}'", zone.getName());

            closeConnection(connection);
            return;
        }

        // Start validation process
        final AccessKeyHolder zoneAccessKeyHolder;

        log.debug("Creating local access-key holder using raw access-key len: '{}'", zone.getRemoteCoreData().getAccessKey().length());

        try {
            // The holder built from the stored raw key supplies both the communication encryption
            // key and the validation string that the Core is expected to send.
            zoneAccessKeyHolder = accessKeyFactory.createFrom(zone.getRemoteCoreData().getAccessKey());
        } catch (final AccessKeyException e) {

            log.warn("Core connection acceptance denied, failed to create access-key using zone '{}'", zone);

            closeConnection(connection);
            return;
        }

        // Create string cryptor
        final String communicationEncryptionKey = zoneAccessKeyHolder.getCommunicationEncryptionKey();

        log.debug("Creating string cryptor using communication encryption key len: '{}'", communicationEncryptionKey.length());

        // This one cryptor decrypts the request's validation string, encrypts the init response,
        // and is installed on the serializer and deserializer below.
        final StringCryptor cryptor = stringCryptorFactory.get(communicationEncryptionKey);

        // Decrypt received validation string from Core
        final String validationString = sessionInitRequest.getValidationString();

        log.debug("Decrypting validation string from request, len: '{}'", validationString.length());

        final String decryptedCoreValidationString;
        try {
	    // Any decryption failure, including one caused by a wrong key, closes the connection.
	    decryptedCoreValidationString = cryptor.decrypt(sessionInitRequest.getValidationString());
        } catch(Exception e) {
	    log.warn("Core connection acceptance denied, decryption failed");
            closeConnection(connection);
            return;
	}

        // Extract received validation string from Core
        log.debug("Removing suffix");

        // Counterpart of appendSuffix in sendSessionInitResponse. The Core's string arrives with a
        // suffix that must be stripped before it can equal the holder's plain validation string.
        final String coreValidationString = ValidationStringUtils.removeSuffix(decryptedCoreValidationString);

        // Compare validation strings
        log.debug("Comparing validation strings, local len: '{}', remote len: '{}'",
                zoneAccessKeyHolder.getValidationString().length(),
                coreValidationString.length()
        );

        // Objects.equals treats two nulls as equal and a single null as unequal, so a null value
        // does not throw here.
        if (!Objects.equals(zoneAccessKeyHolder.getValidationString(), coreValidationString)) {

            log.warn("Core connection acceptance denied, validation strings are not equal");

            closeConnection(connection);
            return;
        }

        log.debug("Configuring serializer / deserializer");

        // The cast through Object compiles whatever the declared serializer type is. If the object
        // is not a ServerJsonSerializer, a ClassCastException reaches handleNegotiation and closes
        // the connection. From here on both directions of the connection use the zone's cryptor.
        final ServerJsonSerializer jsonSerializer = (ServerJsonSerializer) (Object) connection.getSerializer();
        jsonSerializer.setStringCryptor(cryptor);
        final ServerJsonSerializer jsonDeserializer = (ServerJsonSerializer) (Object) connection.getDeserializer();
        jsonDeserializer.setStringCryptor(cryptor);

        // The state moves to SYNC_REQUEST_REQUIRED only inside this call, after the response has
        // been sent. An encryption failure there leaves the state at INIT_REQUEST_REQUIRED.
        sendSessionInitResponse(zoneAccessKeyHolder, cryptor, connection);
    }

    private void handleSessionSyncRequest(final NegotiationData request, final ServerNegotiationConnectionInterceptor connection) {

        log.debug("Handling session sync request '{}'", request);

        if (!(request instanceof SessionSyncRequest)) {

            log.warn("Failed to negotiate connection, expected '{}' but received '{}'",
                    SessionInitResponse.class.getSimpleName(), request.getClass().getSimpleName());

            closeConnection(connection);
            return;
        }

        final SessionSyncRequest sessionSyncRequest = (SessionSyncRequest) request;

        // The Core's set of pending operations drives both the local reconciliation and the list
        // sent back in the response.
        sendSessionSyncResponse(
                sessionSyncRequest.getOps(),
                connection
        );
    }

    private void handleSessionNegotiationDoneRequest(final NegotiationData request,
                                                     final ServerNegotiationConnectionInterceptor connection) {

        log.debug("Handling session negotiation done request '{}'", request);

        if (!(request instanceof NegotiationDone)) {

            log.warn("Failed to negotiate connection, expected '{}' but received '{}'",
                    SessionInitResponse.class.getSimpleName(), request.getClass().getSimpleName());

            closeConnection(connection);
            return;
        }

        log.debug("Fetching zone, coreId '{}'", coreId);

        // The zone is fetched again with the core id stored during init, so a zone removed since
        // then ends negotiation here.
        final ZoneEntity zone = repoProvider.lookup(ZoneRepository.class).findByRemoteCoreData_CoreId(coreId);

        if (zone == null) {

            log.warn("Zone not found in database");

            closeConnection(connection);
            return;
        }

        log.debug("Fetched zone '{}'", zone);

        // Get remote (not embedded) Core connection
        log.debug("Looking for remote Core connection, zone UUID '{}'", zone.getUuid());

        // Same lookup as the init step. An entry removed from the register between steps is
        // rejected at this point.
        final CoreConnection coreConnection = coreConnectionRegister.get(zone.getUuid());

        if (coreConnection == null) {

            log.warn("Core connection not found in register");

            closeConnection(connection);
            return;
        }

        if (!(coreConnection instanceof RemoteCoreConnection)) {

            log.warn("Remote Core connection required");

            closeConnection(connection);
            return;
        }

        final RemoteCoreConnection remoteCoreConnection = (RemoteCoreConnection) coreConnection;

        // Negotiation was done - configure underlying connection
        RemoteCoreInfo remoteCoreInfo = new RemoteCoreInfo(
                connection,
                remoteCoreVersion,
                !coreProperties.getVersion().equals(remoteCoreVersion)
        );

        log.debug("Configuring underlying connection");

        // The info built above holds the connection, the remote version and a flag that is true
        // whenever the local version string differs from the remote one by equals, for example
        // "1.2" against "1.3". A false return is treated as another Core already being connected
        // for this zone.
        if (!remoteCoreConnection.setConnected(remoteCoreInfo)) {

            log.warn("Unable to configure underlying connection because another Core is already connected for zone '{}'", zone.getName());

            closeConnection(connection);
            return;
        }

        // DONE is set only after setConnected succeeds, and from then on isNegotiationRequired
        // returns false.
        setState(NegotiationState.DONE);

        log.info("Remote Core connection accepted for zone with number '{}'", zone.getNumber());

        // Runs after DONE is set, so a failed configuration send does not undo the negotiation.
        configureCore(remoteCoreConnection, zone);
    }

    private void configureCore(final RemoteCoreConnection coreConnection,
                               final ZoneEntity zone) {

        log.debug("Preparing log level configuration request");

        // Each configuration request gets a fresh random UUID as its operation id.
        final UpdateLogLevelRequest updateLogLevelRequest = new UpdateLogLevelRequest();
        updateLogLevelRequest.setOpId(UUID.randomUUID().toString());
        updateLogLevelRequest.setZoneId(zone.getUuid());
        updateLogLevelRequest.setLevel(zone.getLogLevel());

        log.debug("Sending log level configuration request'{}'", updateLogLevelRequest);

        final boolean send = coreConnection.send(updateLogLevelRequest);

        // If the log level request cannot be sent, the thread pool request is skipped as well. The
        // result of the second send is ignored.
        if (!send) {
            return;
        }

        log.debug("Preparing thread pool configuration request");

        // Five pools (discovery, backup, push, scan, expect) each copy core size, max size and
        // keep-alive seconds from the local core properties.
        final ThreadPoolConfig discoveryConfig = new ThreadPoolConfig();
        discoveryConfig.setCoreSize(coreProperties.getDiscoveryThreadPoolCoreSize());
        discoveryConfig.setMaxSize(coreProperties.getDiscoveryThreadPoolMaxSize());
        discoveryConfig.setKeepAliveSecs(coreProperties.getDiscoveryThreadPoolKeepAliveSeconds());

        final ThreadPoolConfig backupConfig = new ThreadPoolConfig();
        backupConfig.setCoreSize(coreProperties.getBackupThreadPoolCoreSize());
        backupConfig.setMaxSize(coreProperties.getBackupThreadPoolMaxSize());
        backupConfig.setKeepAliveSecs(coreProperties.getBackupThreadPoolKeepAliveSeconds());

        final ThreadPoolConfig pushConfig = new ThreadPoolConfig();
        pushConfig.setCoreSize(coreProperties.getPushThreadPoolCoreSize());
        pushConfig.setMaxSize(coreProperties.getPushThreadPoolMaxSize());
        pushConfig.setKeepAliveSecs(coreProperties.getPushThreadPoolKeepAliveSeconds());

        final ThreadPoolConfig scanConfig = new ThreadPoolConfig();
        scanConfig.setCoreSize(coreProperties.getScanThreadPoolCoreSize());
        scanConfig.setMaxSize(coreProperties.getScanThreadPoolMaxSize());
        scanConfig.setKeepAliveSecs(coreProperties.getScanThreadPoolKeepAliveSeconds());

        final ThreadPoolConfig expectConfig = new ThreadPoolConfig();
        expectConfig.setCoreSize(coreProperties.getExpectThreadPoolCoreSize());
        expectConfig.setMaxSize(coreProperties.getExpectThreadPoolMaxSize());
        expectConfig.setKeepAliveSecs(coreProperties.getExpectThreadPoolKeepAliveSeconds());

        // One request carries all five pool configurations for the zone.
        final ThreadPoolConfigurationRequest threadPoolConfigurationRequest = new ThreadPoolConfigurationRequest();
        threadPoolConfigurationRequest.setOpId(UUID.randomUUID().toString());
        threadPoolConfigurationRequest.setZoneId(zone.getUuid());
        threadPoolConfigurationRequest.setDiscoveryThreadPoolConfig(discoveryConfig);
        threadPoolConfigurationRequest.setBackupThreadPoolConfig(backupConfig);
        threadPoolConfigurationRequest.setPushThreadPoolConfig(pushConfig);
        threadPoolConfigurationRequest.setScanThreadPoolConfig(scanConfig);
        threadPoolConfigurationRequest.setExpectThreadPoolConfig(expectConfig);

        log.debug("Sending thread pool configuration request '{}'", threadPoolConfigurationRequest);

        coreConnection.send(threadPoolConfigurationRequest);
    }

    private void sendSessionInitResponse(final AccessKeyHolder accessKeyHolder,
                                         final StringCryptor cryptor,
                                         final ServerNegotiationConnectionInterceptor connection) {

        log.debug("Preparing response");

        final String zoneValidationString = accessKeyHolder.getValidationString();

        log.debug("Appending suffix");

        // The suffix added here is the one that removeSuffix strips on the receiving side,
        // matching what the init step did with the Core's string.
        final String zoneEnhancedValidationString = ValidationStringUtils.appendSuffix(zoneValidationString);

        // Create and encrypt local (zone) validation string
        final String encryptedZoneValidationString;

        log.debug("Encrypting local (zone) validation string");

        try {
            // If encryption fails the connection closes before anything is sent, and the state is
            // not advanced.
            encryptedZoneValidationString = cryptor.encrypt(zoneEnhancedValidationString);
        } catch (Exception e) {

            log.warn("Encryption failed", e);
            closeConnection(connection);
            return;
        }

        log.debug("Local (zone) validation string len: '{}'", encryptedZoneValidationString.length());

        final SessionInitResponse response = new SessionInitResponse();
        response.setValidationString(encryptedZoneValidationString);

        log.debug("Sending init response");

        // The response is sent before the state changes, so the next message is read as a sync
        // request only after this response has gone out.
        connection.sendNegotiationData(response);

        setState(NegotiationState.SYNC_REQUEST_REQUIRED);
    }

    private void sendSessionSyncResponse(final Set<Operation> opsInCore, final ServerNegotiationConnectionInterceptor connection) {

        log.debug("Synchronizing '{}' operation(s) with Core", opsInCore.size());
        log.debug("Fetching zone, coreId '{}'", coreId);

        // Looked up again with the stored core id. A missing zone closes the connection and leaves
        // the state at SYNC_REQUEST_REQUIRED.
        final ZoneEntity zone = repoProvider.lookup(ZoneRepository.class).findByRemoteCoreData_CoreId(coreId);

        if (zone == null) {

            log.warn("Zone not found in database");

            closeConnection(connection);
            return;
        }

        log.debug("Fetched zone '{}'", zone);

        // Collects the Core's operations that have no local counterpart. These are returned to the
        // Core in the response as the operations it should remove.
        final Set<Operation> opsToRemove = Sets.newHashSet();

        // With an empty set, every registered operation abandons its progress for this zone, and
        // the response carries an empty removal set.
        if (opsInCore.isEmpty()) {

            log.debug("Core has no pending operation(s)");

            // There are no pending operations in Core - abandon all jobs in ops that are pending for given Zone
            operationRegister.getOps().forEach(op -> op.abandonProgress(zone.getUuid()));

        } else {

            // There are some pending operations in Core, check that these operations / their jobs are valid
            // in other words - they are pending for some reason in Core, so it make sense to keep them
            for (Operation coreOp : opsInCore) {

                log.debug("Synchronizing operation '{}'", coreOp.getId());

                // Get local operation
                final AbstractOperation localOp = operationRegister.getByUuid(coreOp.getId());

                // A Core operation whose id is unknown to the local register is only marked for
                // removal. None of its jobs are examined.
                if (localOp == null) {

                    log.debug("Operation not found in register, adding operation to the list for removal");

                    // Core operation is pending but we do not even have the operation in our local operation register
                    opsToRemove.add(coreOp);
                    continue;
                }

                log.debug("Operation found, synchronizing job(s)");

                // Fetch pending jobs in our local operation (those which are still in progress for given Zone)
                final Set<String> lostJobs = localOp.getPendingJobs(zone.getUuid());

                // Remove Core pending jobs - remaining jobs are those which are not according to Core pending
                lostJobs.removeAll(coreOp.getJobIds());

                // Lost jobs are the ones that are pending locally but not reported by the Core.
                // For example, local pending {a, b, c} minus Core jobs {b} leaves {a, c}, which
                // are reported as lost for the zone.
                if (!lostJobs.isEmpty()) {

                    log.debug("Found '{}' lost job(s)", lostJobs.size());

                    localOp.lostJobs(zone.getUuid(), lostJobs);
                }
            }
        }

        log.debug("'{}' operation(s) to be removed from Core", opsToRemove.size());

        final SessionSyncResponse response = new SessionSyncResponse();
        // If every Core operation is known locally, this removal set is empty.
        response.setOps(opsToRemove);

        log.debug("Sending sync response");

        connection.sendNegotiationData(response);

        // Next the connection must send a NegotiationDone message.
        setState(NegotiationState.DONE_REQUEST_REQUIRED);
    }

    /**
     * A plain set rather than a compare-and-set. The synchronized handleNegotiation keeps
     * transitions for one instance in order.
     */
    private void setState(final NegotiationState newState) {
        log.debug("Setting state '{}'", newState);
        negotiationStateAtomicRef.set(newState);
    }

    /**
     * Logs and closes only. The negotiation state is left as it was.
     */
    private void closeConnection(final ServerNegotiationConnectionInterceptor connection) {
        log.info("Closing connection '{}'", connection.getConnectionId());
        connection.close();
    }
}
