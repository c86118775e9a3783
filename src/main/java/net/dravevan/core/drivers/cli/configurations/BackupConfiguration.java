package net.dravevan.core.drivers.cli.configurations;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.Singular;

/**
 * The commands a backup driver reads the configuration with, and the modes they need.
 */
@Getter
@Builder
public final class BackupConfiguration {

    @Singular("command")
    private final List<String> commands;
    /**
     * Commands run first, their outputs ignored.
     */
    @Singular("runBeforeBackup")
    private final List<String> runBeforeBackup;
    private final boolean requiresEnable;
    private final boolean requiresConfigure;
    /**
     * Factor applied to the output timeouts, for slow devices.
     */
    @Builder.Default
    private final int backupRetrievalMultiplier = 1;
}
