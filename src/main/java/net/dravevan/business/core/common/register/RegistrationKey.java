/*
 * Used as a map key, so its equals and hashCode decide duplicates.
 */
package net.dravevan.business.core.common.register;

public interface RegistrationKey {

    String getValue();
}
