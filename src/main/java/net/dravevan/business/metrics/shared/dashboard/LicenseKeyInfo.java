package net.dravevan.business.metrics.shared.dashboard;

import lombok.Getter;
import lombok.ToString;

/**
 * SHARED
 * <p>
 * Contains data containing information about a license key.
 */
@Getter
@ToString
public class LicenseKeyInfo {

    /**
     * Shared instance with both counts at zero. The fields are final, so this one instance can be
     * handed out everywhere.
     */
    public static final LicenseKeyInfo INITIAL = new LicenseKeyInfo(0, 0);

    /**
     * Licenses used.
     */
    private final long licenseUsed;
    /**
     * Licenses available.
     */
    private final long licenseAvailable;

    /**
     * Constructor
     *
     * @param licenseUsed      used
     * @param licenseAvailable available
     */
    public LicenseKeyInfo(final long licenseUsed, final long licenseAvailable) {
        // The values are stored as given. Nothing ties used to available, so used may exceed
        // available.
        this.licenseUsed = licenseUsed;
        this.licenseAvailable = licenseAvailable;
    }

}
