package net.dravevan.core.drivers.cli;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.expectit.ExpectIOException;
import net.dravevan.core.cli.exceptions.PermissionDeniedException;
import net.dravevan.core.cli.exceptions.UnsupportedCommandException;
import net.dravevan.core.cli.formatting.CliOutputFormatter;
import net.dravevan.core.cli.interaction.CliOutputCollector;
import net.dravevan.core.cli.interaction.CliOutputCollectorImpl;
import net.dravevan.core.cli.interaction.CollectionResult;
import net.dravevan.core.cli.interaction.interfaces.CliPagination;
import net.dravevan.core.cli.prompt.LearningPromptRegexBuilder;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.drivers.definitions.DriverHookException;
import net.dravevan.core.service.BackupExceptionTranslator;
import net.dravevan.core.service.ModeChangeServiceHelper;
import net.dravevan.core.service.backup.BackupData;
import net.dravevan.core.service.connection.CliProperties;
import net.dravevan.core.service.connection.cli.DeviceCommandLine;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

import software.pritanor.core_api.operation.backup.BackupError;
import software.pritanor.core_api.shared.DeviceType;

public abstract class AbstractConfigurableCliBackupDriver implements CliBackupDriver {

    private final Logger log                      = logger();
    private final DeviceFamilySpecification deviceSpecification = deviceSpecification();
    private BackupConfiguration             backupConfiguration = backupConfiguration();
    private FormattingConfiguration         formattingConfiguration = formattingConfiguration();


    protected AbstractConfigurableCliBackupDriver() { }
    // device type settings

    protected abstract Logger logger();

    protected abstract BackupConfiguration backupConfiguration();

    protected abstract FormattingConfiguration formattingConfiguration();

    // implementations

    @Override
    public Set<DeviceType> getCompatibleDeviceTypes() {
        return deviceSpecification.getCompatibleDeviceTypes();
    }

    @Override
    public boolean requiresEnableMode() {
        return backupConfiguration.isRequiresEnable();
    }

    @Override
    public boolean requiresConfigureMode() {
        return backupConfiguration.isRequiresConfigure();
    }

    @Override
    public TextBackupResult backup(DeviceCommandLine cli, CliProperties cliProperties, BackupData backupData) throws InterruptedException {
        final String address = backupData.getAddress();

        try {

            // ---------------------------
            //   Backup session start
            // --------------------------

            postLoginHook(cli, backupData);

            // user can define some hooks for menu stuff here
            deviceSpecification.resolveLoginMenu(cli, cli.getLoginData());

            final LearningPromptRegexBuilder lprb   = LearningPromptRegexBuilder.builder()
                                                                                .driverSpec(deviceSpecification)
                                                                                .deviceCli(cli)
                                                                                .build();
            final String                     prompt = lprb.getFullPromptRegex();

            log.debug("Got device prompt on '{}'", address);

            // user can define some hooks for prompt stuff here
            postPromptHook(cli, prompt, backupData);

            // ---------------------------
            //   Do we want pagination?
            // --------------------------

            final CliPagingUsed pagingSpecification = deviceSpecification.getUsesPagination();
            final boolean       backupPaged;
            if (pagingSpecification == CliPagingUsed.YES) {

                backupPaged = true;
            } else if (pagingSpecification == CliPagingUsed.MUST_BE_DISCOVERED) {

                // lets test if we can actually disable paging
                backupPaged = deviceSpecification.pagingDetectionHook(cli, prompt);
            } else {

                backupPaged = false;
            }

            // ---------------------------
            //   Do we need to switch to enable/configure?
            // --------------------------

            final ModeChangeServiceHelper modeChangeHelper = new ModeChangeServiceHelper(cli, backupData, lprb, deviceSpecification, true);

            final ModeChangeServiceHelper.ModeChangeMessage serviceHelperResult = modeChangeHelper.changeMode(backupConfiguration.isRequiresEnable(), backupConfiguration.isRequiresConfigure());
            if (serviceHelperResult != ModeChangeServiceHelper.ModeChangeMessage.SUCCESSFUL) {

                return TextBackupResult.builder()
                                       .error(serviceHelperResult.getAsBackupError())
                                       .build();
            }

            // ---------------------------
            //   We have logged in, let's retrieve some backup
            // --------------------------

            final int                   perPageTimeoutMs    = cliProperties.getExpectTimeout() * backupConfiguration.getBackupRetrievalMultiplier();
            final int                   nonPagedTimeoutMs   = cliProperties.getMaxBackupTimeout() * backupConfiguration.getBackupRetrievalMultiplier();
            final Set<CliPagination>    pagination          = backupPaged ? deviceSpecification.getPagination() : null;
            final int                   promptValidationTimeInDataCollection = cliProperties.getPromptValidationTimeInDataCollection()
                                                                    * deviceSpecification.getPromptValidationInDataCollectionMultiplier();

            final CliOutputCollector oc = new CliOutputCollectorImpl(cli,
                    perPageTimeoutMs,
                    nonPagedTimeoutMs,
                    cliProperties.getPaginationSecurityLimit(),
                    deviceSpecification.isDoPromptValidationInDataCollection(),
                    promptValidationTimeInDataCollection,
                    lprb,
                    pagination,
                    deviceSpecification.getOutputTermination(),
                    Collections.singleton(deviceSpecification.getCommandEchoMatcherFactory()),
                    deviceSpecification.getDriverSpecCommandEchoFormattingHook(),
                    null,
                    false);


            preBackupHook(cli, prompt, backupData);

            for (String command : backupConfiguration.getRunBeforeBackup()) {

                try {
                    oc.getOutputOf(command);
                } catch (final PermissionDeniedException | UnsupportedCommandException e) {

                    // unable to run pre-backup command - who cares
                }
            }

            final StringBuilder sb = new StringBuilder();


            // get all commands that are necessary to retrieve complete backup

            for (String command : backupConfiguration.getCommands()) {

                if (deviceSpecification.getOutputPagingSuffix() != null) {

                    // append pagination suffix to the command
                    command += deviceSpecification.getOutputPagingSuffix();
                }

                final CollectionResult backupCommandResult = oc.getOutputOf(command);

                String output = backupCommandResult.getOutput();

                if (StringUtils.isNotBlank(output)) {

                    output = rawOutputFormatHook(output);

                    sb.append(CliOutputFormatter.normalizeLineEndings(output));
                }
            }

            // run hooks requiring extra retrieval and possible config switch
            final String hookOutput = backupRetrievalHook(cli, cliProperties, modeChangeHelper, lprb, oc, backupData);
            if (StringUtils.isNotBlank(hookOutput)) {

                final String output = rawOutputFormatHook(hookOutput);
                sb.append(CliOutputFormatter.normalizeLineEndings(output));
            }

            backupInspectHook(sb.toString());


            return TextBackupResult.builder()
                                   .backup(sb.toString())
                                   .build();
        } catch (final DriverHookException e) {

            log.warn("Backup download from '{}' failed, interaction error '{}'!", address, e.getMessage());

            return TextBackupResult.builder()
                                   .error(BackupError.INTERACTION_ERROR)
                                   .build();
        } catch (final PermissionDeniedException e) {

            log.warn("Unable to download backup from '{}' - '{}'!", address, e.getMessage());
            return TextBackupResult.builder()
                                   .error(BackupError.COMMAND_PERMISSION_DENIED)
                                   .build();

        } catch (final UnsupportedCommandException e) {

            log.warn("Unable to download backup from '{}' - '{}'!", address, e.getMessage());
            return TextBackupResult.builder()
                                   .error(BackupError.COMMAND_NOT_SUPPORTED_BY_DEVICE)
                                   .build();
        } catch (final IOException e) {

            if (e instanceof ExpectIOException) {

                log.warn("Output recognition timeout reached while trying to talk to '{}'!", address);
                if (log.isDebugEnabled()) {
                    final ExpectIOException ex = (ExpectIOException) e;
                    final String expectBuffer = ex.getInputBuffer();
                    log.debug("Length of data in device connection buffer - '{}'", expectBuffer.length());

                    int bufferOutputLimit = 50;
                    if (expectBuffer.length() > bufferOutputLimit) {

                        log.trace("Device connection buffer contents (last '{}' characters) - '{}'", bufferOutputLimit, expectBuffer.substring(expectBuffer.length() - bufferOutputLimit));
                    } else {

                        log.trace("Device connection buffer contents - '{}'", expectBuffer);
                    }
                }
            }

            log.warn("Unable to download backup from '{}' - '{}'!", address, e.getMessage());

            BackupError error = BackupExceptionTranslator.from(e, cli.getProxyType());

            return TextBackupResult.builder()
                                   .error(error)
                                   .build();
        }
    }

    @Override
    public String formatBackup(String rawBackup, BackupData backupData) {
        String backup = rawBackup;

        // ---------------------------------------------------
        // we have all backup data, lets format it now
        // ---------------------------------------------------

        log.debug("Formatting backup");

        backup = preDriverFormatHook(backup);

        // first line is usually some garbage caused by how we learn prompt / command behaviour
        if (formattingConfiguration.isStripFirstLine()) {

            log.trace("Stripping first line of backup");
            backup = CliOutputFormatter.trimFirstLine(backup);
        }

        if (formattingConfiguration.getStripUpTo() != null) {

            log.trace("Stripping backup up to '{}'", formattingConfiguration.getStripUpTo());

            final Matcher matcher = formattingConfiguration.getStripUpTo()
                                                           .matcher(backup);

            if (matcher.find()) {

                backup = backup.substring(matcher.start());
            }
        }

        if (formattingConfiguration.getStripUntilEndOf() != null) {

            log.trace("Stripping backup from end of'{}'", formattingConfiguration.getStripUntilEndOf());

            final Matcher matcher = formattingConfiguration.getStripUntilEndOf()
                                                           .matcher(backup);

            if (matcher.find()) {

                backup = backup.substring(matcher.end());
            }
        }

        for (int i = 0; i < formattingConfiguration.getFindRegex().size(); i++) {
            final Pattern regex   = formattingConfiguration.getFindRegex().get(i);
            final String  replace = formattingConfiguration.getReplaceWith().get(i);

            log.trace("Replacing '{}' in backup for '{}'", regex, replace);
            backup = regex.matcher(backup).replaceAll(replace);
        }

        backup = postDriverFormatHook(backup, backupData);

        return backup;
    }

    /**
     * This hook will be executed immediately after login was completed. You can use it all you want.
     * Debug interation etc.
     *
     * @param cli        logged-in CLI
     * @param backupData backup data provided to the backup backup() method
     * @throws IOException thrown in case of communication issues with the device
     */
    protected void postLoginHook(DeviceCommandLine cli, BackupData backupData) throws IOException {

        // no-op
    }

    /**
     * Hook for post-prompt fetch actions
     *
     * DO NOT USE THIS TO BACKUP IMPLEMENTATION OR ANY OTHER DEVICE INTERACTIONS REQUIRING PROMPT! Prompt may not be
     * valid at this point. See {@link #preBackupHook(DeviceCommandLine, String, BackupData)} for fetch purposes.
     *
     * @param cli        logged-in CLI
     * @param promptRegex prompt regex obtained from driver specification
     * @param backupData backup data provided to the backup backup() method
     * @throws IOException thrown in case of communication issues with the device
     * @throws DriverHookException thrown in case hook execution fails
     */
    protected void postPromptHook(DeviceCommandLine cli, String promptRegex, BackupData backupData) throws IOException, DriverHookException {

        // no-op
    }

    /**
     * This hook will be executed after the mode change and the output collector setup, right before the
     * pre-backup and backup commands are run.
     *
     * @param cli logged-in CLI
     * @param promptRegex prompt regex obtained from driver specification
     * @param backupData backup data provided to the backup backup() method
     * @throws IOException thrown in case of communication issues with the device
     * @throws DriverHookException thrown in case hook execution fails
     */
    protected void preBackupHook(DeviceCommandLine cli, String promptRegex, BackupData backupData) throws IOException, DriverHookException {

        // no-op
    }

    /**
     * Hook for fetching backup data. Note that implementing this hook does not affect main backup fetch process in any
     * way, make sure to implement all necessary fetch actions as well. Also note that much like in
     * {@link #postPromptHook(DeviceCommandLine, String, BackupData)}, device prompt may NOT be valid while method is
     * executed.
     *
     * @param cli logged-in CLI
     * @param cliProperties CLI properties provided to the backup() method
     * @param mch mode change helper used by the backup() method
     * @param prb learned prompt regex builder
     * @param oc output collector used by the backup() method
     * @param backupData backup data provided to the backup backup() method
     * @return additional backup output, appended to the backup if not blank
     * @throws IOException thrown in case of communication issues with the device
     * @throws InterruptedException thrown in case the thread is interrupted
     * @throws DriverHookException thrown in case hook execution fails
     */
    protected String backupRetrievalHook(final DeviceCommandLine cli, final CliProperties cliProperties, final ModeChangeServiceHelper mch, final LearningPromptRegexBuilder prb, final CliOutputCollector oc, final BackupData backupData) throws IOException, InterruptedException, DriverHookException {

        // any logic related to backup retrieval that is not able to use the built-in BackupConfiguration logic can be put here
        return "";
    }

    /**
     * This hook will be executed immediately before the backup() returns. You can use it all you want - backup analysis
     * etc. Note the difference vs {@link #formatBackup(String, BackupData)} where we are just formatting the backup for
     * sending to the core.
     *
     * @param backup        fetched raw backup
     * @throws IOException in case that any io interaction is required while using this method
     */
    protected void backupInspectHook(final String backup) throws IOException {

        // no-op
    }

    /**
     * This hook will be executed ONLY on backup chunk that was read ONLY from the device.
     * It allows drivers to apply quick replace filters on the raw output.
     *
     * @param output as device provides it to us
     * @return formatted backup chunk
     */
    protected String rawOutputFormatHook(final String output) {

        return output;
    }

    /**
     * This hook will be executed ONLY on backup string (that was already processed by
     * {@link #rawOutputFormatHook(String)}) just before our core formatting hooks
     * as {@link #formatBackup(String, BackupData)} describes.
     *
     * @param backup backup as it was fetched from device (engine already appended all backup commands into one
     * big chunk)
     * @return formatted backup
     */
    protected String preDriverFormatHook(final String backup) {

        return backup;
    }


    /**
     * This hook will be executed after all default formatting defined in {@link #formatBackup(String, BackupData)}
     * was executed.
     *
     * @param backup backup as it was fetched & formatted from device
     * @param backupData backup data provided to the backup backup() method
     * @return formatted backup
     */
    protected String postDriverFormatHook(final String backup, BackupData backupData) {

        return backup;
    }
}
