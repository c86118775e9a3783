/*
 * Turns a denial reason taken from a licensing API response into a LicenseKeyException, or null
 * when the reason has no mapping. A single eagerly created instance, reached through getInstance,
 * holds no state of its own and checks the reason against two fixed static sets. One set covers
 * license-not-found and the other covers license-amount-exceeded. Each set gathers the matching
 * constant from eight response types: device addition, removal and update, zone addition, removal
 * and update, key refresh and key sync. Callers must handle a null result, which means there is no
 * license-specific exception to raise.
 */
package software.pritanor.dravevan.licensing.state;

import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.licensesing.api.dravevan._shared_kernel.DenialReason;
import software.pritanor.licensesing.api.dravevan.v3.DeviceUpdateResponse;
import software.pritanor.licensesing.api.dravevan.v3.DevicesAdditionResponse;
import software.pritanor.licensesing.api.dravevan.v3.DevicesRemovalResponse;
import software.pritanor.licensesing.api.dravevan.v3.KeyRefreshResponse;
import software.pritanor.licensesing.api.dravevan.v3.KeySyncResponse;
import software.pritanor.licensesing.api.dravevan.v3.ZoneRemovalResponse;
import software.pritanor.licensesing.api.dravevan.v4.ZoneAdditionResponse;
import software.pritanor.licensesing.api.dravevan.v4.ZoneUpdateResponse;
import software.pritanor.dravevan.licensing.spi.exception.LicenseKeyErrorCode;
import software.pritanor.dravevan.licensing.spi.exception.LicenseKeyException;

public class LicenseKeyExceptionResolver {

    private static final Logger log = LoggerFactory.getLogger(LicenseKeyExceptionResolver.class);

    /**
     * Created during class initialisation and never replaced; the private constructor keeps this
     * as the only instance.
     */
    private final static LicenseKeyExceptionResolver INSTANCE = new LicenseKeyExceptionResolver();

    /**
     * Holds the LICENSE_AMOUNT_EXCEEDED constant of each of the eight response types, so resolve
     * can test a reason with one hash lookup whichever response it came from.
     */
    private static final Collection<DenialReason> LICENSE_AMOUNT_EXCEEDED_ENUMS = Sets.newHashSet(
            DevicesAdditionResponse.AdditionDenialReason.LICENSE_AMOUNT_EXCEEDED,
            DevicesRemovalResponse.RemovalDenialReason.LICENSE_AMOUNT_EXCEEDED,
            DeviceUpdateResponse.UpdateDenialReason.LICENSE_AMOUNT_EXCEEDED,
            ZoneAdditionResponse.AdditionDenialReason.LICENSE_AMOUNT_EXCEEDED,
            ZoneRemovalResponse.RemovalDenialReason.LICENSE_AMOUNT_EXCEEDED,
            ZoneUpdateResponse.UpdateDenialReason.LICENSE_AMOUNT_EXCEEDED,
            KeyRefreshResponse.RefreshDenialReason.LICENSE_AMOUNT_EXCEEDED,
            KeySyncResponse.SyncDenialReason.LICENSE_AMOUNT_EXCEEDED
    );

    /**
     * Same eight response types as the amount set, but with their LICENSE_NOT_FOUND constants.
     */
    private static final Collection<DenialReason> LICENSE_NOT_FOUND_ENUMS = Sets.newHashSet(
            DevicesAdditionResponse.AdditionDenialReason.LICENSE_NOT_FOUND,
            DevicesRemovalResponse.RemovalDenialReason.LICENSE_NOT_FOUND,
            DeviceUpdateResponse.UpdateDenialReason.LICENSE_NOT_FOUND,
            ZoneAdditionResponse.AdditionDenialReason.LICENSE_NOT_FOUND,
            ZoneRemovalResponse.RemovalDenialReason.LICENSE_NOT_FOUND,
            ZoneUpdateResponse.UpdateDenialReason.LICENSE_NOT_FOUND,
            KeyRefreshResponse.RefreshDenialReason.LICENSE_NOT_FOUND,
            KeySyncResponse.SyncDenialReason.LICENSE_NOT_FOUND
    );

    private LicenseKeyExceptionResolver() {
    }

    public static LicenseKeyExceptionResolver getInstance() {
        return INSTANCE;
    }

    /**
     * Checks in a fixed order. A null reason gives null, a not-found reason gives a
     * LICENSE_NOT_FOUND exception, and an amount reason gives a LICENSE_AMOUNT_EXCEEDED exception.
     * Any other reason, such as one from a response type missing from both sets, also gives null.
     * A new exception is created on each call and is returned, not thrown.
     */
    public LicenseKeyException resolve(DenialReason denialReason) {
        // Logs before the null check, so a null reason still appears in the debug log as 'null'.
        log.debug("Resolving license key exception for '{}'", denialReason);

        if (Objects.isNull(denialReason)) {
            return null;
        }

        // Not-found is tested first; a reason found in both sets would resolve to
        // LICENSE_NOT_FOUND.
        if (LICENSE_NOT_FOUND_ENUMS.contains(denialReason)) {
            return new LicenseKeyException("License not found", LicenseKeyErrorCode.LICENSE_NOT_FOUND);
        }

        if (LICENSE_AMOUNT_EXCEEDED_ENUMS.contains(denialReason)) {
            return new LicenseKeyException("License amount exceeded", LicenseKeyErrorCode.LICENSE_AMOUNT_EXCEEDED);
        }

        return null;
    }

    @Override
    public String toString() {
        // Returns a fixed string because the resolver has no instance fields to show.
        return "LicenseKeyExceptionResolver()";
    }
}
