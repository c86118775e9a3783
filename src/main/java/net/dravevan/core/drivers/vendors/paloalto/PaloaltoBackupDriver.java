/*
 * Collects a PanOS backup by overriding the retrieval hook instead of configuring a single
 * command. After the prompt, the CLI is switched to set-style output. The hook then gathers two
 * security-policy outputs, enters enable mode, runs "show", and joins the results under '#' banner
 * lines that name each command. formatBackupData cleans each command's output. The policy sections
 * are optional and are dropped when blank or refused, but a refused "show" fails the job.
 */
package net.dravevan.core.drivers.vendors.paloalto;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dravevan.core.cli.exceptions.PermissionDeniedException;
import net.dravevan.core.cli.exceptions.UnsupportedCommandException;
import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.cli.formatting.CliOutputFormatter;
import net.dravevan.core.cli.interaction.CliOutputCollector;
import net.dravevan.core.cli.interaction.util.matchers.prompt.TailingRegexp;
import net.dravevan.core.cli.prompt.LearningPromptRegexBuilder;
import net.dravevan.core.drivers.cli.AbstractConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.drivers.definitions.DriverHookException;
import net.dravevan.core.service.ModeChangeServiceHelper;
import net.dravevan.core.service.backup.BackupData;
import net.dravevan.core.service.connection.CliProperties;
import net.dravevan.core.service.connection.cli.DeviceCommandLine;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PaloaltoBackupDriver extends AbstractConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(PaloaltoBackupDriver.class);

    private static final String STANDARD_BACKUP_COMMAND = "show";

    private static final Pattern SECURITY_RULES_REGEX = Pattern.compile("(?m)^\\h{0,4}set rulebase security rules.+$");

    static final String SECURITY_POLICY_COMMAND = "show running security-policy";

    static final String SECURITY_POLICY_ADDRESSES_COMMAND = "show running security-policy-addresses";

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    public DeviceFamilySpecification deviceSpecification() {
        return PaloaltoSpecification.getInstance();
    }

    @Override
    protected void postPromptHook(DeviceCommandLine cli, String promptRegex, BackupData backupData) throws IOException {
        // Asks PanOS to print configuration as set commands. It then waits for the prompt so that
        // this command's echo and reply are consumed before the next command is sent.
        cli.sendLine("set cli config-output-format set");
        cli.expect(new TailingRegexp(promptRegex));
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        // No command is configured here because backupRetrievalHook sends its commands itself.
        return BackupConfiguration.builder().build();
    }

    @Override
    protected String backupRetrievalHook(DeviceCommandLine cli, CliProperties cliProperties, ModeChangeServiceHelper mch,
                                         LearningPromptRegexBuilder prb, CliOutputCollector oc, BackupData backupData)
            throws IOException, InterruptedException, DriverHookException {

        final StringBuilder backup = new StringBuilder();
        // This runs before the enable-mode switch, so the policy commands are issued in whatever
        // mode the session is in at this point.
        final String securityRules = collectSecurityRules(oc, backupData);

        // Any message other than SUCCESSFUL aborts the backup before "show" is sent.
        ModeChangeServiceHelper.ModeChangeMessage result = mch.changeMode(true, false);
        if (result != ModeChangeServiceHelper.ModeChangeMessage.SUCCESSFUL) {
            throw new DriverHookException("Backup driver failed to switch to enable mode");
        }

        backup.append("# PanOS config")
                .append("\n")
                .append("# command: \"show\"")
                .append("\n");

        String backupOutput;

        try {
            // Unlike the policy sections, a refused or unsupported "show" is logged and rethrown,
            // which fails the whole backup.
            backupOutput = oc.getOutputOf(STANDARD_BACKUP_COMMAND).getOutput();
        } catch (PermissionDeniedException | UnsupportedCommandException e) {
            log.info("'{}' is not supported, or permission denied on '{}':'{}', failing backup job",
                    STANDARD_BACKUP_COMMAND,
                    backupData.getAddress(),
                    backupData.getPort());

            throw e;
        }

        backupOutput = formatBackupData(STANDARD_BACKUP_COMMAND, backupOutput);

        backup.append(backupOutput);
        // The policy text goes after the main config. Each policy section starts with the blank
        // line written by collectSecurityRules.
        backup.append(securityRules);

        return backup.toString();
    }

    private String collectSecurityRules(CliOutputCollector oc, BackupData backupData) throws IOException, InterruptedException {

        StringBuilder sb = new StringBuilder();

        // Records the builder length before the banner is written so that
        // retrieveBackupDataByCommand can truncate back to it. Here the length is 0, so a blank
        // security-policy output leaves sb empty.
        int currentLength = sb.length();
        sb.append("\n");
        sb.append("# PanOS security policy\n");
        sb.append("# command: \"").append(SECURITY_POLICY_COMMAND).append("\"\n");
        retrieveBackupDataByCommand(SECURITY_POLICY_COMMAND, oc, backupData, currentLength, sb);

        // Measured again after the first section, so dropping the addresses section never removes
        // the security-policy section before it.
        currentLength = sb.length();
        sb.append("\n");
        sb.append("# PanOS security policy addresses\n");
        sb.append("# command: \"").append(SECURITY_POLICY_ADDRESSES_COMMAND).append("\"\n");
        retrieveBackupDataByCommand(SECURITY_POLICY_ADDRESSES_COMMAND, oc, backupData, currentLength, sb);

        return sb.toString();
    }

    private void retrieveBackupDataByCommand(String command, CliOutputCollector oc, BackupData backupData, int sbLengthBeforeCommandBanner, StringBuilder sb) throws IOException, InterruptedException {
        try {
            String backup = oc.getOutputOf(command).getOutput();

            backup = formatBackupData(command, backup);

            // Blank output and a refused command are handled the same way: setLength cuts off the
            // banner just written, so no empty section is left behind.
            if (StringUtils.isBlank(backup)) {
                sb.setLength(sbLengthBeforeCommandBanner);
            } else {
                sb.append(backup);
            }
        } catch (UnsupportedCommandException | PermissionDeniedException e) {
            log.info("'{}' not supported on '{}':'{}', not collecting the output",
                    command,
                    backupData.getAddress(),
                    backupData.getPort());

            sb.setLength(sbLengthBeforeCommandBanner);
        }
    }

    private String formatBackupData(String command, String backup) {

        // Line endings are normalized first so that the later line-based trims see uniform
        // newlines.
        backup = CliOutputFormatter.normalizeLineEndings(backup);

        // remove everything up to and including the echoed command
        Matcher matcher = Pattern.compile(Pattern.quote(command)).matcher(backup);
        // Only the first literal occurrence counts. For "show", the output "admin> show\nconfig"
        // keeps "\nconfig". If the command text is absent, the output is kept whole.
        if (matcher.find()) {
            backup = backup.substring(matcher.end());
        }

        backup = CliOutputFormatter.trimEndToLastNewline(backup);
        backup = CliOutputFormatter.trimBeginningEmptyLines(backup);
        backup = CliOutputFormatter.trimEmptyLines(backup);

        return backup;
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        return FormattingConfiguration.builder()
                .findRegex(Pattern.compile(">?\\[edit\\]\\h*\\n"))
                .replaceWith("")
                .build();
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        // This always throws, so PanOS backups cannot be redacted through this driver.
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
