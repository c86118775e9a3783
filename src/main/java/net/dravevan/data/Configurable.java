package net.dravevan.data;

import lombok.NonNull;

/**
 * Contract for classes whose instances have an 'enabled' flag that can be explicitly configured
 * or left in its default state.
 */
public interface Configurable {

    /**
     * Set the 'enabled' flag to value provided
     * @param enabled boolean value ('enabled' flag to be set to) wrapped in {@link Boolean} object, must not be `null`
     */
    void setEnabled(@NonNull Boolean enabled);

    /**
     * @return the 'enabled' flag
     */
    Boolean getEnabled();

    void discard();
    /**
     * Per this contract, these report whether the flag was left in its default state or explicitly
     * configured.
     */
    boolean isDefault();
    boolean isConfigured();

}
