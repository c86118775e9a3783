/*
 * Lists how stripping of backup data is handled, pairing each policy with a display label that
 * stringValueOf maps back to the constant.
 */
package net.dravevan.data.schema.backup;

public enum BackupStrippingPolicy {

    DEFAULT("Default"),
    ALWAYS_STRIP_DATA("Always strip data"),
    NEVER_STRIP_DATA("Never strip data");

    private final String stringValue;

    BackupStrippingPolicy(String stringValue) {
        this.stringValue = stringValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    /**
     * Matches labels exactly and case-sensitively: "Never strip data" yields NEVER_STRIP_DATA,
     * while null or "never strip data" throws.
     */
    public static BackupStrippingPolicy stringValueOf(String stringValue) throws IllegalArgumentException {
        for (final BackupStrippingPolicy policy : values()) {
            if (policy.getStringValue().equals(stringValue)) {
                return policy;
            }
        }

        throw new IllegalArgumentException("Failed to convert to BackupStrippingPolicy. Unknown value: " + stringValue);
    }
}
