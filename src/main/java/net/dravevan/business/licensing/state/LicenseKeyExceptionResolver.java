/*
 * Turns a DenialReason from any of eight licensing response types into a LicenseKeyException.
 * These are device addition, removal and update; zone addition, removal and update; key refresh;
 * and key sync. Two static sets hold each response's LICENSE_NOT_FOUND and LICENSE_AMOUNT_EXCEEDED
 * constants. resolve checks null first, then not-found, then amount-exceeded, and returns null
 * otherwise, so callers must test the result before throwing it. The single instance keeps no
 * mutable state.
 */
package net.dravevan.business.licensing.state;

import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Objects;

import net.dravevan.business.licensing.exception.LicenseKeyErrorCode;
import net.dravevan.business.licensing.exception.LicenseKeyException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.licensing_dto.dravevan.v3.DenialReason;
import software.pritanor.licensing_dto.dravevan.v3.DeviceUpdateResponse;
import software.pritanor.licensing_dto.dravevan.v3.DevicesAdditionResponse;
import software.pritanor.licensing_dto.dravevan.v3.DevicesRemovalResponse;
import software.pritanor.licensing_dto.dravevan.v3.KeyRefreshResponse;
import software.pritanor.licensing_dto.dravevan.v3.KeySyncResponse;
import software.pritanor.licensing_dto.dravevan.v3.ZoneAdditionResponse;
import software.pritanor.licensing_dto.dravevan.v3.ZoneRemovalResponse;
import software.pritanor.licensing_dto.dravevan.v3.ZoneUpdateResponse;

/**
 * Maps denial reasons of licensing responses to {@link LicenseKeyException}s.
 */
public class LicenseKeyExceptionResolver {

	private static final Logger log = LoggerFactory.getLogger(LicenseKeyExceptionResolver.class);

	// Singleton pattern

	private static final LicenseKeyExceptionResolver INSTANCE = new LicenseKeyExceptionResolver();

	/**
	 * Every call returns the same eagerly created instance.
	 */
	public static LicenseKeyExceptionResolver getInstance() {
		return INSTANCE;
	}

	/**
	 * Keep this constructor free of references to the sets. INSTANCE is created earlier in static
	 * initialization order, before the sets are assigned.
	 */
	private LicenseKeyExceptionResolver() {}

	// Static fields
	private static final Collection<DenialReason> LICENSE_AMOUNT_EXCEEDED_ENUMS = Sets.newHashSet(DevicesAdditionResponse.AdditionDenialReason.LICENSE_AMOUNT_EXCEEDED,
			DevicesRemovalResponse.RemovalDenialReason.LICENSE_AMOUNT_EXCEEDED,
			DeviceUpdateResponse.UpdateDenialReason.LICENSE_AMOUNT_EXCEEDED,
			ZoneAdditionResponse.AdditionDenialReason.LICENSE_AMOUNT_EXCEEDED,
			ZoneRemovalResponse.RemovalDenialReason.LICENSE_AMOUNT_EXCEEDED,
			ZoneUpdateResponse.UpdateDenialReason.LICENSE_AMOUNT_EXCEEDED,
			KeyRefreshResponse.RefreshDenialReason.LICENSE_AMOUNT_EXCEEDED,
			KeySyncResponse.SyncDenialReason.LICENSE_AMOUNT_EXCEEDED);

	/**
	 * Each response type has its own enum implementing DenialReason. Same-named constants from
	 * different enums are distinct entries, so every one must be listed. A new response type needs
	 * its constant added here and in the set above, or resolve returns null for it.
	 */
	private static final Collection<DenialReason> LICENSE_NOT_FOUND_ENUMS = Sets.newHashSet(DevicesAdditionResponse.AdditionDenialReason.LICENSE_NOT_FOUND,
			DevicesRemovalResponse.RemovalDenialReason.LICENSE_NOT_FOUND,
			DeviceUpdateResponse.UpdateDenialReason.LICENSE_NOT_FOUND,
			ZoneAdditionResponse.AdditionDenialReason.LICENSE_NOT_FOUND,
			ZoneRemovalResponse.RemovalDenialReason.LICENSE_NOT_FOUND,
			ZoneUpdateResponse.UpdateDenialReason.LICENSE_NOT_FOUND,
			KeyRefreshResponse.RefreshDenialReason.LICENSE_NOT_FOUND,
			KeySyncResponse.SyncDenialReason.LICENSE_NOT_FOUND);

	/**
	 * Returns the matching exception, or {@code null} if the reason is {@code null} or not license-related.
	 */
	public LicenseKeyException resolve(DenialReason denialReason) {

		// Logged before the null check, so a null reason also shows up in debug output.
		log.debug("Resolving license key exception for '{}'", denialReason);

		// Handle null

		if (Objects.isNull(denialReason)) {
			return null;
		}

		// License not found

		if (LICENSE_NOT_FOUND_ENUMS.contains(denialReason)) {
			// The two sets share no constants, so the order of these checks only matters if that
			// changes.
			return new LicenseKeyException("License not found", LicenseKeyErrorCode.LICENSE_NOT_FOUND);
		}

		// License amount exceeded

		if (LICENSE_AMOUNT_EXCEEDED_ENUMS.contains(denialReason)) {
			// Example: ZoneUpdateResponse.UpdateDenialReason.LICENSE_AMOUNT_EXCEEDED yields code
			// LICENSE_AMOUNT_EXCEEDED, which LicenseKeyException maps to
			// ErrorCode.LICENSE_USAGE_EXCEEDED.
			return new LicenseKeyException("License amount exceeded", LicenseKeyErrorCode.LICENSE_AMOUNT_EXCEEDED);
		}

		// Denial reasons in neither set fall through to here and are left for the caller to
		// handle.
		return null;
	}

	@Override
	public String toString() {
		// Fixed text, since the instance holds no fields.
		return "LicenseKeyExceptionResolver()";
	}
}
