/*
 * Describes how to back up an OcNOS device. It names the device family, runs show running-config
 * after entering enable mode, and trims the collected text. Sensitive-data stripping is not
 * offered; callers get an exception instead.
 */
package net.dravevan.core.drivers.vendors.ocnos;

import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;
import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.AbstractConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;

@Slf4j
public final class OcnosBackupDriver extends AbstractConfigurableCliBackupDriver {

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    public DeviceFamilySpecification deviceSpecification() {
        return OcnosSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        return BackupConfiguration.builder()
                .requiresEnable(true)
                .command("show running-config")
                .build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        // The '!' pattern is handed to stripUpTo, and the base formatting step uses it to decide
        // how much of the collected output is cut away.
        return FormattingConfiguration.builder()
                .stripUpTo(Pattern.compile("!"))
                .build();
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        // Throws on every call, whatever the input, so callers must treat stripping as unavailable
        // for this family.
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
