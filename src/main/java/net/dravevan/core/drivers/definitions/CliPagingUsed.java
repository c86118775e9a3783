package net.dravevan.core.drivers.definitions;

/**
 * Whether a device family pages long outputs.
 */
public enum CliPagingUsed {
    YES,
    NO,
    /**
     * Paging is on unless the family's command turns it off, see
     * {@link DeviceFamilySpecification#pagingDetectionHook}.
     */
    MUST_BE_DISCOVERED
}
