/*
 * Backs up an OpenWrt device by reading the files its sysupgrade tool lists, rather than by
 * running one dump command. The retrieval hook runs sysupgrade -l through the output collector and
 * keeps each listed path under /etc. It then reads every file in listing order through LinuxHelper
 * and joins the contents into the backup text. Default backup and formatting settings are used,
 * and sensitive-data stripping always throws.
 */
package net.dravevan.core.drivers.vendors.openwrt;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;
import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.cli.interaction.CliOutputCollector;
import net.dravevan.core.cli.interaction.CollectionResult;
import net.dravevan.core.cli.prompt.LearningPromptRegexBuilder;
import net.dravevan.core.drivers.cli.AbstractConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.cli.util.LinuxHelper;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.drivers.definitions.DriverHookException;
import net.dravevan.core.service.ModeChangeServiceHelper;
import net.dravevan.core.service.backup.BackupData;
import net.dravevan.core.service.connection.CliProperties;
import net.dravevan.core.service.connection.cli.DeviceCommandLine;

import org.slf4j.Logger;

@Slf4j
public final class OpenwrtBackupDriver extends AbstractConfigurableCliBackupDriver {

    /**
     * Multiline mode makes ^ and $ anchor at each line, so every output line that begins with /etc
     * is one match. For 'x\n/etc/config/network\n' only '/etc/config/network' is taken.
     */
    private static final Pattern FIND_ALL_FILE_PATHS = Pattern.compile("(?m)^\\/etc.+$");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    public DeviceFamilySpecification deviceSpecification() {
        return OpenwrtSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        return BackupConfiguration.builder().build();
    }

    @Override
    protected String backupRetrievalHook(
            DeviceCommandLine cli,
            CliProperties cliProperties, ModeChangeServiceHelper mch,
            LearningPromptRegexBuilder prb,
            CliOutputCollector oc,
            BackupData backupData
    ) throws IOException, InterruptedException, DriverHookException {

        CollectionResult backupFileNames = oc.getOutputOf("sysupgrade -l");

        Set<String> listOfBackupFileNames = getBackupFileNames(backupFileNames);

        // Contents are appended back to back with no separator added here, so any boundary between
        // files comes from what LinuxHelper returns.
        StringBuilder sb = new StringBuilder();
        for (String backupFileName : listOfBackupFileNames) {
            sb.append(LinuxHelper.getFileContents(backupFileName, oc));
        }
        return sb.toString();
    }

    private Set<String> getBackupFileNames(CollectionResult backupFileNames) {
        Matcher matcher;
        matcher = FIND_ALL_FILE_PATHS.matcher(backupFileNames.getOutput());
        // A LinkedHashSet drops a path listed twice but keeps first-seen order, so each file is
        // read once and the backup follows the listing. Empty output gives an empty set and an
        // empty backup string.
        Set<String> listOfBackupFiles = new LinkedHashSet<>();

        while (matcher.find()) {
            listOfBackupFiles.add(matcher.group());
        }
        return listOfBackupFiles;
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        return FormattingConfiguration.builder().build();
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
