package net.dravevan.system.bootstrap.boot.migration;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

@Getter
@Builder
public final class MigrationContext {

    /**
     * Represents whether the current instance is being launched via wizard or not.
     */
    private final boolean wizardRun;

    /**
     * A license key to be used for migration.
     */
    @NonNull
    private final String licenseKey;
}
