package net.dravevan.core.drivers.vendors.mikrotik;

import java.io.IOException;
import java.util.regex.Pattern;

import net.dravevan.core.cli.exceptions.PermissionDeniedException;
import net.dravevan.core.cli.exceptions.UnsupportedCommandException;
import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.cli.interaction.CliOutputCollector;
import net.dravevan.core.cli.prompt.LearningPromptRegexBuilder;
import net.dravevan.core.drivers.cli.AbstractConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.service.ModeChangeServiceHelper;
import net.dravevan.core.service.backup.BackupData;
import net.dravevan.core.service.connection.CliProperties;
import net.dravevan.core.service.connection.cli.DeviceCommandLine;

import org.apache.commons.lang3.StringUtils;

abstract class AbstractMikrotikRosBackupDriver extends AbstractConfigurableCliBackupDriver {

    /**
     * Matches one whole line: a time such as 9:05:12, one to five spaces, "echo" with an optional
     * space, a colon, spaces, some text and the newline. (?m) applies only to the leading ^, so a
     * match can start on any line.
     */
    private static final Pattern TERMINAL_ECHO_REMOVAL_REGEX = Pattern.compile("(?m)^(?-m)\\d{1,2}:\\d{1,2}:\\d{1,2}\\h{1,5}echo ?:\\h{1,5}.+\\n");

    /**
     * Matches the start of the first line whose first non-blank character is '#'. It is passed to
     * stripUpTo in formattingConfiguration.
     */
    private static final Pattern STRIP_BACKUP_UP_TO = Pattern.compile("(?m)^\\h*#");

    /**
     * Matches lines such as "  (3 messages discarded)  \n". Since the trailing newline is part of
     * the match, replacing it with "" removes the whole line.
     */
    private static final Pattern MESSAGES_DISCARDED_REGEX = Pattern.compile(" *+\\(\\d++ message.+?discarded\\) *+\\n");

    @Override
    protected BackupConfiguration backupConfiguration() {
        return BackupConfiguration.builder()
                .backupRetrievalMultiplier(5)
                .build();
    }

    /**
     *
     * @return commands used for backup by MikroTik RouterOS device.
     */
    abstract String[] getBackupCommands();

    /**
     * Retrieves the backup by trying each backup command in turn until one returns non-blank output.
     *
     * @param cli                         connection to device
     * @param cliProperties               properties of the CLI device used
     * @param modeChangeServiceHelper     used to influence command execution flow
     * @param learningPromptRegexBuilder  {@link LearningPromptRegexBuilder} used for retrieving config over terminal
     * @param cliOutputCollector          {@link CliOutputCollector} instance for filling in collected output
     * @param backupData                  backup data of the device
     * @return string of raw not formatted device config over terminal
     * @throws IOException if no backup command returned a backup
     */
    @Override
    protected String backupRetrievalHook(DeviceCommandLine cli,
                                         CliProperties cliProperties,
                                         ModeChangeServiceHelper modeChangeServiceHelper,
                                         LearningPromptRegexBuilder learningPromptRegexBuilder,
                                         CliOutputCollector cliOutputCollector,
                                         BackupData backupData

    ) throws IOException, InterruptedException {
        String backup;
        // Order matters: the first command that returns non-blank output wins, and the commands
        // after it are never sent.
        for (String backupCommand : getBackupCommands()) {
            try {
                backup = cliOutputCollector.getOutputOf(backupCommand).getOutput();
            } catch (PermissionDeniedException | UnsupportedCommandException e) {
                continue;
            }

            if (StringUtils.isNotBlank(backup)) {
                return backup;
            }
        }
        // Reached when getBackupCommands is empty or every command was refused, unsupported or
        // returned blank output.
        throw new IOException("Backup file not retrieved by any of the supported mechanisms");
    }

    /**
     * Removes terminal echo lines from the raw backup before formatting.
     *
     * @param backup untouched raw device backup
     */
    @Override
    protected String preDriverFormatHook(String backup) {
        // time-stamped "echo" lines would make otherwise identical backups differ,
        // so they are removed
        backup = TERMINAL_ECHO_REMOVAL_REGEX.matcher(backup).replaceAll("");

        return backup;
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        return FormattingConfiguration.builder()
                .stripUpTo(STRIP_BACKUP_UP_TO)
                .findRegex(MESSAGES_DISCARDED_REGEX)
                .replaceWith("")
                .build();
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        // Always throws for this driver family, whatever the input.
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
