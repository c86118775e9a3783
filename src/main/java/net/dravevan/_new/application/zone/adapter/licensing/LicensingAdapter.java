/*
 * Wraps a LicensingClient so that creating, updating and removing a zone on the licensing server
 * returns Result values instead of raw responses and exceptions. Each method makes one client
 * call. When the response reports ok, it returns success. Otherwise it maps the denial reason to a
 * LicensingErrorCodes code paired with a LicensingMessages text. Communication, unreachable-server
 * and license-key exceptions become failures that carry the exception's message. Denial reasons,
 * duplicity kinds or license-key codes not listed are logged and raised as IllegalStateException,
 * so they escape the method instead of becoming failures. The injected client is the only state,
 * so the methods need no call order.
 */
package net.dravevan._new.application.zone.adapter.licensing;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

import net.dravevan._new.LicensingMessages;
import net.dravevan.common.lang.Error;
import net.dravevan.common.lang.ErrorCode;
import net.dravevan.common.lang.LicensingErrorCodes;
import net.dravevan.common.lang.Result;
import net.dravevan.data.schema.zone.ProxyType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.licensesing.api.dravevan.v3.ZoneRemovalResponse;
import software.pritanor.licensesing.api.dravevan.v4.ZoneAdditionResponse;
import software.pritanor.licensesing.api.dravevan.v4.ZoneUpdateResponse;
import software.pritanor.dravevan.licensing.spi.LicensingClient;
import software.pritanor.dravevan.licensing.spi.exception.CommunicationException;
import software.pritanor.dravevan.licensing.spi.exception.LicenseKeyErrorCode;
import software.pritanor.dravevan.licensing.spi.exception.LicenseKeyException;
import software.pritanor.dravevan.licensing.spi.exception.ServerUnreachableException;

@AllArgsConstructor
@Value
public class LicensingAdapter {

    private static final Logger log = LoggerFactory.getLogger(LicensingAdapter.class);

    /**
     * Log template for every unmapped code, both denial reasons and license-key error codes; SLF4J
     * fills the {} from the next argument.
     */
    private static final String UNKNOWN_LICENSE_KEY_ERROR_CODE = "Unknown license key error code '{}'";

    /**
     * Message of the IllegalStateException thrown when a LicenseKeyException carries a code other
     * than LICENSE_AMOUNT_EXCEEDED or LICENSE_NOT_FOUND.
     */
    private static final String LICENSE_KEY_CODE_NOT_TRANSLATED = "License key error code not translated";

    /**
     * Prefix of the IllegalStateException message for an unmapped denial reason; the reason is
     * appended by string concatenation.
     */
    private static final String DENIAL_REASON_DOES_NOT_EXIST = "Denial reason does not exist {}";

    LicensingClient licensingClient;

    public Result<String> create(@NonNull String licenseKey, @NonNull String name, @NonNull String number, @NonNull ProxyType proxyType) {
        try {
            ZoneAdditionResponse zoneAdditionResponse = licensingClient.zoneAddition(licenseKey, name, number, proxyType);

            if (zoneAdditionResponse.isOk()) {
                log.info("Zone with UUID '{}' has been created on licensing server", zoneAdditionResponse.getZoneUuid());
                return Result.success(zoneAdditionResponse.getZoneUuid());
            } else {
                // The denial reason is switched on directly, so a null reason would throw
                // NullPointerException here.
                switch (zoneAdditionResponse.getDenialReason()) {
                    case DUPLICITY:
                        // Every inner case returns or throws, so control never falls through into
                        // LICENSE_AMOUNT_EXCEEDED. Both duplicity kinds share the DUPLICITY code.
                        // Only the message tells a clashing name (NAME_DUPLICITY) from a clashing
                        // number (NUMBER_DUPLICITY).
                        switch (zoneAdditionResponse.getDuplicity()) {
                            case NAME:
                                log.warn("Couldn't create zone. Zone with name '{}' already exists", name);
                                return Result.failure(Error.error(LicensingErrorCodes.DUPLICITY, LicensingMessages.NAME_DUPLICITY.toString()));
                            case NUMBER:
                                log.warn("Couldn't create zone. Zone with number '{}' already exists", number);
                                return Result.failure(Error.error(LicensingErrorCodes.DUPLICITY, LicensingMessages.NUMBER_DUPLICITY.toString()));
                            default:
                                log.error("Couldn't create zone. Unhandled zone duplicity response code. '{}'", zoneAdditionResponse.getDuplicity());
                                throw new IllegalStateException("Unhandled zone duplicity response code");
                        }
                    // Denials carry fixed LicensingMessages text, while the exception paths below
                    // pass on the exception's own message.
                    case LICENSE_AMOUNT_EXCEEDED:
                        return Result.failure(Error.error(LicensingErrorCodes.LICENSE_KEY_EXCEEDED, LicensingMessages.LICENSE_KEY_EXCEEDED.toString()));
                    case LICENSE_NOT_FOUND:
                        return Result.failure(Error.error(LicensingErrorCodes.LICENSE_KEY_NOT_FOUND, LicensingMessages.LICENSE_KEY_NOT_FOUND.toString()));
                    // Any other denial reason is treated as a programming error: it is logged and
                    // thrown, not returned as a failure.
                    default:
                        log.error(UNKNOWN_LICENSE_KEY_ERROR_CODE, zoneAdditionResponse.getDenialReason());
                        throw new IllegalStateException(DENIAL_REASON_DOES_NOT_EXIST + zoneAdditionResponse.getDenialReason());
                }
            }
        } catch (CommunicationException e) {
            // Transport failures keep the client exception's message so the caller sees its
            // description.
            return Result.failure(Error.error(LicensingErrorCodes.COMMUNICATION_ERROR, e.getMessage()));
        } catch (LicenseKeyException e) {
            // Only two license-key codes translate. For example, LICENSE_NOT_FOUND becomes
            // LicensingErrorCodes.LICENSE_KEY_NOT_FOUND, while any other code logs and throws
            // IllegalStateException out of the method. The throwing branch is why code can stay
            // final without a default value.
            final ErrorCode code;

            if (LicenseKeyErrorCode.LICENSE_AMOUNT_EXCEEDED == e.getLicenseKeyErrorCode()) {
                code = LicensingErrorCodes.LICENSE_KEY_EXCEEDED;
            } else if (LicenseKeyErrorCode.LICENSE_NOT_FOUND == e.getLicenseKeyErrorCode()) {
                code = LicensingErrorCodes.LICENSE_KEY_NOT_FOUND;
            } else {
                log.error(UNKNOWN_LICENSE_KEY_ERROR_CODE, e.getLicenseKeyErrorCode());
                throw new IllegalStateException(LICENSE_KEY_CODE_NOT_TRANSLATED);
            }

            return Result.failure(Error.error(code, e.getMessage()));
        } catch (ServerUnreachableException e) {
            return Result.failure(Error.error(LicensingErrorCodes.SERVER_UNREACHABLE, e.getMessage()));
        }
    }

    /**
     * Only licenseKey and uuid are null-checked; name, number and proxyType are passed to the
     * client as given. Success returns the uuid argument itself, because no ID is read from the
     * update response.
     */
    public Result<String> update(@NonNull String licenseKey, @NonNull String uuid, String name, String number, ProxyType proxyType) {
        try {
            ZoneUpdateResponse zoneUpdateResponse = licensingClient.zoneUpdate(licenseKey, uuid, name, number, proxyType);

            if (zoneUpdateResponse.isOk()) {
                log.info("Zone with UUID '{}' has been updated on licensing server", uuid);
                return Result.success(uuid);
            } else {
                switch (zoneUpdateResponse.getDenialReason()) {
                    case DUPLICITY:
                        // Same layout as in create: each inner case returns or throws, and the two
                        // duplicity kinds differ only by message.
                        switch (zoneUpdateResponse.getDuplicity()) {
                            case NAME:
                                log.warn("Couldn't update zone. Zone with name '{}' already exists", name);
                                return Result.failure(Error.error(LicensingErrorCodes.DUPLICITY, LicensingMessages.NAME_DUPLICITY.toString()));
                            case NUMBER:
                                log.warn("Couldn't update zone. Zone with number '{}' already exists", number);
                                return Result.failure(Error.error(LicensingErrorCodes.DUPLICITY, LicensingMessages.NUMBER_DUPLICITY.toString()));
                            default:
                                log.error("Couldn't update zone. Unhandled zone duplicity response code. '{}'", zoneUpdateResponse.getDuplicity());
                                throw new IllegalStateException("Unhandled zone duplicity response code");
                        }
                    case LICENSE_AMOUNT_EXCEEDED:
                        return Result.failure(Error.error(LicensingErrorCodes.LICENSE_KEY_EXCEEDED, LicensingMessages.LICENSE_KEY_EXCEEDED.toString()));
                    case LICENSE_NOT_FOUND:
                        return Result.failure(Error.error(LicensingErrorCodes.LICENSE_KEY_NOT_FOUND, LicensingMessages.LICENSE_KEY_NOT_FOUND.toString()));
                    // Of the three methods, only update maps a missing zone, to ZONE_NOT_FOUND
                    // with its matching message.
                    case ZONE_NOT_FOUND:
                        return Result.failure(Error.error(LicensingErrorCodes.ZONE_NOT_FOUND, LicensingMessages.ZONE_NOT_FOUND.toString()));
                    // Unlisted reasons are logged and thrown as IllegalStateException, as in
                    // create.
                    default:
                        log.error(UNKNOWN_LICENSE_KEY_ERROR_CODE, zoneUpdateResponse.getDenialReason());
                        throw new IllegalStateException(DENIAL_REASON_DOES_NOT_EXIST + zoneUpdateResponse.getDenialReason());
                }
            }
        } catch (LicenseKeyException e) {
            // Same two-code translation as in create; any other license-key code is logged and
            // thrown.
            final ErrorCode code;

            if (LicenseKeyErrorCode.LICENSE_AMOUNT_EXCEEDED == e.getLicenseKeyErrorCode()) {
                code = LicensingErrorCodes.LICENSE_KEY_EXCEEDED;
            } else if (LicenseKeyErrorCode.LICENSE_NOT_FOUND == e.getLicenseKeyErrorCode()) {
                code = LicensingErrorCodes.LICENSE_KEY_NOT_FOUND;
            } else {
                log.error(UNKNOWN_LICENSE_KEY_ERROR_CODE, e.getLicenseKeyErrorCode());
                throw new IllegalStateException(LICENSE_KEY_CODE_NOT_TRANSLATED);
            }

            return Result.failure(Error.error(code, e.getMessage()));
        } catch (CommunicationException e) {
            return Result.failure(Error.error(LicensingErrorCodes.COMMUNICATION_ERROR, e.getMessage()));
        } catch (ServerUnreachableException e) {
            return Result.failure(Error.error(LicensingErrorCodes.SERVER_UNREACHABLE, e.getMessage()));
        }
    }

    /**
     * Success returns the whole ZoneRemovalResponse rather than an ID, so callers can read its
     * other fields. targetZoneUuid is not null-checked and goes to the client unchanged.
     */
    public Result<ZoneRemovalResponse> delete(@NonNull String licenseKey, @NonNull String zoneToRemoveUuid, String targetZoneUuid) {
        try {
            ZoneRemovalResponse zoneRemovalResponse = licensingClient.zoneRemoval(licenseKey, zoneToRemoveUuid, targetZoneUuid);

            if (zoneRemovalResponse.isOk()) {
                log.info("Zone with UUID '{}' has been deleted on licensing server", zoneToRemoveUuid);
                return Result.success(zoneRemovalResponse);
            } else {
                // Every denial is logged at info before mapping, so an unmapped reason is logged
                // twice: here, and at error level in the default branch.
                log.info("Failed to remove zone. Denied by licensing. Reason = '{}'", zoneRemovalResponse.getDenialReason());

                // Removal has its own denial set. The default zone cannot be removed, and
                // DEVICE_ALREADY_EXIST and NEW_ZONE_NOT_FOUND map to the same-named codes and
                // messages.
                switch (zoneRemovalResponse.getDenialReason()) {
                    case LICENSE_NOT_FOUND:
                        return Result.failure(Error.error(LicensingErrorCodes.LICENSE_KEY_NOT_FOUND, LicensingMessages.LICENSE_KEY_NOT_FOUND.toString()));
                    case LICENSE_AMOUNT_EXCEEDED:
                        return Result.failure(Error.error(LicensingErrorCodes.LICENSE_KEY_EXCEEDED, LicensingMessages.LICENSE_KEY_EXCEEDED.toString()));
                    case DEFAULT_ZONE_NOT_REMOVABLE:
                        return Result.failure(Error.error(LicensingErrorCodes.DEFAULT_ZONE_REMOVAL_FORBIDDEN, LicensingMessages.DEFAULT_ZONE_REMOVAL_FORBIDDEN.toString()));
                    case DEVICE_ALREADY_EXIST:
                        return Result.failure(Error.error(LicensingErrorCodes.DEVICE_ALREADY_EXIST, LicensingMessages.DEVICE_ALREADY_EXIST.toString()));
                    case NEW_ZONE_NOT_FOUND:
                        return Result.failure(Error.error(LicensingErrorCodes.NEW_ZONE_NOT_FOUND, LicensingMessages.NEW_ZONE_NOT_FOUND.toString()));
                    default:
                        log.error(UNKNOWN_LICENSE_KEY_ERROR_CODE, zoneRemovalResponse.getDenialReason());
                        throw new IllegalStateException(DENIAL_REASON_DOES_NOT_EXIST + zoneRemovalResponse.getDenialReason());
                }
            }
        } catch (LicenseKeyException e) {
            // Same two-code translation as in create and update; any other license-key code is
            // logged and thrown.
            final ErrorCode code;

            if (LicenseKeyErrorCode.LICENSE_AMOUNT_EXCEEDED == e.getLicenseKeyErrorCode()) {
                code = LicensingErrorCodes.LICENSE_KEY_EXCEEDED;
            } else if (LicenseKeyErrorCode.LICENSE_NOT_FOUND == e.getLicenseKeyErrorCode()) {
                code = LicensingErrorCodes.LICENSE_KEY_NOT_FOUND;
            } else {
                log.error(UNKNOWN_LICENSE_KEY_ERROR_CODE, e.getLicenseKeyErrorCode());
                throw new IllegalStateException(LICENSE_KEY_CODE_NOT_TRANSLATED);
            }

            return Result.failure(Error.error(code, e.getMessage()));
        } catch (CommunicationException e) {
            // Communication and unreachable-server exceptions become failures carrying the
            // exception message, as in the other two methods.
            return Result.failure(Error.error(LicensingErrorCodes.COMMUNICATION_ERROR, e.getMessage()));
        } catch (ServerUnreachableException e) {
            return Result.failure(Error.error(LicensingErrorCodes.SERVER_UNREACHABLE, e.getMessage()));
        }
    }

}
