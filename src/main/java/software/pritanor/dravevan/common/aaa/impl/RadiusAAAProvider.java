/*
 * Authenticates users against a RADIUS server and sends it accounting START and STOP records,
 * reading the server settings from storage on every call. Both overridden entry points fetch the
 * config with getConfig and gate it with checkConfig, then build a fresh RadiusClient from the
 * stored address, secret and ports plus the timeout and retry count in AAAProperties. If the
 * server can't be reached during authentication, a RadiusUnreachableEvent is published and the
 * login is refused. Accounting communication errors are only logged. The public three-argument
 * authentication overload skips checkConfig, so its caller must supply a usable config.
 */
package software.pritanor.dravevan.common.aaa.impl;

import java.io.IOException;
import java.net.SocketException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.transaction.annotation.Transactional;
import org.tinyradius.packet.AccessRequest;
import org.tinyradius.packet.AccountingRequest;
import org.tinyradius.packet.RadiusPacket;
import org.tinyradius.util.RadiusClient;
import org.tinyradius.util.RadiusException;

import software.pritanor.dravevan.common.aaa.spi.AAAStorage;
import software.pritanor.dravevan.common.aaa.spi.AccountingException;
import software.pritanor.dravevan.common.aaa.spi.data.Account;
import software.pritanor.dravevan.common.aaa.spi.data.AuthenticationType;
import software.pritanor.dravevan.common.aaa.spi.data.RadiusConfig;
import software.pritanor.dravevan.common.aaa.spi.event.RadiusUnreachableEvent;

/**
 * AAAProvider implementation for simple RADIUS authentication and accounting.
 */
public class RadiusAAAProvider implements AAAProvider {

    private static final Logger log = LoggerFactory.getLogger(RadiusAAAProvider.class);


    /**
     * Supplies the values shared by all requests (NAS identifier, socket timeout, retry count),
     * while the server address, secret and ports come from storage.
     */
    private final AAAProperties properties;
    private final ApplicationEventPublisher eventPublisher;

    /**
     * Queried afresh on each authentication and accounting call, so a changed RADIUS config takes
     * effect without rebuilding this provider.
     */
    private final AAAStorage storage;

    @Override
    public AuthenticationType getAuthenticationType() {
        return AuthenticationType.RADIUS;
    }

    @Override
    @Transactional
    public boolean authentication(final Account storedAccount, final String password) {
        final RadiusConfig config = this.getConfig();
        // Short-circuits: a missing, disabled or incomplete config returns false without
        // contacting any server or publishing an event, so the caller sees it as a refused login.
        return this.checkConfig(config) && this.authentication(storedAccount.getUsername(), password, config);
    }

    /**
     * Expects a non-null config; an unknown protocol or invalid port, timeout or retry value
     * throws IllegalArgumentException rather than returning false.
     */
    public boolean authentication(final String username, final String password, final RadiusConfig config) {
        // Logs only the password length, never its content.
        log.trace("'{}' authenticating user '{}' with {} character password.", RadiusAAAProvider.class.getSimpleName(), username, password.length());

        // The client is built before the protocol is checked, so bad port or timeout values fail
        // here first.
        final RadiusClient radClient = this.getRadiusClient(config);
        String authProtocol;
        // Maps the stored protocol onto the tinyradius constant that decides how the password is
        // encoded in the request.
        switch (config.getAuthProtocol()) {
            case CHAP:
                authProtocol = AccessRequest.AUTH_CHAP;
                break;
            case PAP:
                authProtocol = AccessRequest.AUTH_PAP;
                break;
            default:
                throw new IllegalArgumentException("Unknown radius auth protocol!");
        }

        log.trace("Radius using '{}' auth protocol", authProtocol);

        final AccessRequest request = new AccessRequest(username, password);
        request.setPacketType(RadiusPacket.ACCESS_REQUEST);
        request.setAuthProtocol(authProtocol);

        request.addAttribute(
                "Service-Type", "Login-User"
        );

        // The same NAS identifier from application properties is sent with every request,
        // independent of the stored server config.
        request.addAttribute(
                "NAS-Identifier",
                this.properties.getRadiusNasId()
        );

        RadiusPacket response;

        try {
            // Blocks through the socket timeout and retry count configured in getRadiusClient
            // before an exception arrives.
            response = radClient.authenticate(request);
        } catch (IOException | RadiusException e) {
            log.warn("Radius timeout or communication problem to '{}' - error '{}'", config.getServerAddress(), e.getMessage());
            // Only the authentication path publishes this event, and listeners receive just the
            // error message text.
            this.eventPublisher.publishEvent(new RadiusUnreachableEvent(e.getMessage()));
            // To the caller, an unreachable server looks the same as a rejected login.
            return false;
        }

        log.trace("Radius response = '{}'", response);

        // authentication was successful:
        return response.getPacketType() == RadiusPacket.ACCESS_ACCEPT;
    }

    @Override
    @Transactional
    public void accounting(AccountingType type, String username, String sessionId, AAAProvider provider, long sessionDuration) throws AccountingException {

        final RadiusConfig config = this.getConfig();

        // An unusable config returns without sending anything and without throwing.
        if (!this.checkConfig(config)) {
            return;
        }

        log.trace("'{}' processing accounting for user '{}', type '{}'.", RadiusAAAProvider.class.getSimpleName(), username, type);

        final RadiusClient radClient = this.getRadiusClient(config);
        final AccountingRequest request = new AccountingRequest();

        request.setPacketType(RadiusPacket.ACCOUNTING_REQUEST);
        request.setUserName(username);
        request.addAttribute(
                "Acct-Session-Id", sessionId
        );

        // The provider argument is only read in this START branch, to report how the user was
        // authenticated.
        if (type == AccountingType.START) {
            String authProviderTypeSting;

            // LOCAL maps to "Local", RADIUS to "RADIUS" and LDAP to "Remote". Any other type
            // throws before a request is sent.
            if (provider.getAuthenticationType() == AuthenticationType.LOCAL) {
                authProviderTypeSting = "Local";
            } else if (provider.getAuthenticationType() == AuthenticationType.RADIUS) {
                authProviderTypeSting = "RADIUS";
            } else if (provider.getAuthenticationType() == AuthenticationType.LDAP) {
                authProviderTypeSting = "Remote";
            } else {
                throw new IllegalArgumentException("Used AAAProvider not supported by Radius accounting");
            }

            request.setAcctStatusType(AccountingRequest.ACCT_STATUS_TYPE_START);

            request.addAttribute(
                    "Service-Type", "Administrative-User"
            );

            request.addAttribute(
                    "NAS-Port-Type", "Virtual"
            );

            request.addAttribute(
                    "Acct-Authentic", authProviderTypeSting
            );

        } else if (type == AccountingType.STOP) {
            request.setAcctStatusType(AccountingRequest.ACCT_STATUS_TYPE_STOP);
            // The duration goes out as a decimal string, e.g. 90 becomes "90".
            request.addAttribute(
                    "Acct-Session-Time", Long.toString(sessionDuration)
            );
        } else {
            // Any other accounting type throws, so nothing is sent.
            throw new IllegalStateException("Unsupported accounting type");
        }

        try {
            // The response is not inspected. A failure is only logged, and neither an event nor an
            // exception reaches the caller.
            radClient.account(request);
        } catch (IOException | RadiusException e) {
            log.warn("Radius timeout or communication problem to '{}' - error '{}'", config.getServerAddress(), e.getMessage());
        }
    }

    /**
     * The stored configuration in use; any storage error logs a warning and returns null.
     */
    private RadiusConfig getConfig() {
        try {
            return this.storage.findRadiusConfig();
        } catch(Exception e){
            log.warn("Failed to get radius configuration. Reason = '{}'.", e.getMessage());
            return null;
        }
    }

    private boolean checkConfig(final RadiusConfig config) {
        // A null config also covers a storage failure that getConfig turned into null.
        if (config == null || !config.getEnabled()) {
            return false;
        }

        // Whitespace-only values count as empty, e.g. an address of "  " trims to "" and disables
        // RADIUS.
        return !(config.getServerAddress().trim().isEmpty() || config.getSharedSecret().trim().isEmpty());
    }

    /**
     * A new client is made per call, so no connection state is kept between authentication and
     * accounting requests.
     */
    private RadiusClient getRadiusClient(RadiusConfig config) {
        final RadiusClient rc = new RadiusClient(config.getServerAddress(), config.getSharedSecret());
        try {
            rc.setSocketTimeout(properties.getRadiusTimeout());
            rc.setRetryCount(properties.getRadiusRetryCount());
            rc.setAuthPort(config.getAuthPort());
            rc.setAcctPort(config.getAcctPort());
        } catch (SocketException e) {
            throw new IllegalArgumentException("Radius port, timeout or retry value invalid");
        }
        return rc;
    }

    public RadiusAAAProvider(
            final AAAProperties properties, final ApplicationEventPublisher eventPublisher,
            final AAAStorage storage
    ) {
        this.properties         = properties;
        this.eventPublisher     = eventPublisher;
        this.storage            = storage;
    }
}
