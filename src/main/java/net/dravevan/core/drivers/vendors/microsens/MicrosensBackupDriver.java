/*
 * Backs up the Microsens device family with the Sh.AC command and uses '#' as the formatting
 * strip-up-to pattern. postDriverFormatHook removes everything from the first '# end of file'
 * marker onward, but it searches only the last ten lines of the backup. Sensitive-data stripping
 * throws on every call.
 */
package net.dravevan.core.drivers.vendors.microsens;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.AbstractConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.service.backup.BackupData;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MicrosensBackupDriver extends AbstractConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(MicrosensBackupDriver.class);

    private static final Pattern BACKUP_FILTER = Pattern.compile("# end of file");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    public DeviceFamilySpecification deviceSpecification() {
        return MicrosensSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        return BackupConfiguration.builder()
                .command("Sh.AC")
                .build();
    }

    @Override
    protected String postDriverFormatHook(String backup, BackupData backupData) {
        // With 25 newlines, ordinalIndexOf returns the index of the 15th newline, so ten
        // newline-ended lines follow it. With 10 or fewer newlines the ordinal is zero or
        // negative, ordinalIndexOf returns -1, and the backup is returned unchanged.
        int numberOfLines = StringUtils.countMatches(backup, "\n");

        //only the last 10 lines are searched for the end-of-file marker
        int i = StringUtils.ordinalIndexOf(backup, "\n", numberOfLines - 10);

        if (i == -1)
            return backup;

        StringBuilder sb = new StringBuilder();
        // The head, up to and including that newline, is kept verbatim, so a marker in an earlier
        // line survives.
        sb.append(backup, 0, i + 1);
        backup = backup.substring(i + 1);

        //drop everything from the end-of-file marker on
        Matcher m = BACKUP_FILTER.matcher(backup);
        if (m.find()) {
            // The first marker found in the tail cuts it there; the marker and all text after it
            // are dropped.
            backup = backup.substring(0, m.start());
        }

        sb.append(backup);

        return sb.toString();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        return FormattingConfiguration.builder()
                .stripUpTo(Pattern.compile("#"))
                .build();
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
