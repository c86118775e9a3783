/*
 * Wraps a possibly null string value; it counts as available only when that value is non-null, and
 * toString reports both.
 */
package net.dravevan._new.infrastructure.fqdn;

public class FQDN {
    private final String value;

    public boolean isAvailable() {
        return value != null;
    }

    @Override
    public String toString() {
        return "FQDN{" + "value='" + value + '\'' + ", available=" + isAvailable() + '}';
    }

    public String getValue() {
        return value;
    }

    public FQDN(final String value) {
        this.value = value;
    }
}
