/*
 * Picks the advanced-settings validator for an importer type. ZABBIX gets a validator that
 * requires settings to be present. Every other type gets one that rejects any settings given.
 */
package software.pritanor.dravevan.nms.impl.use_case.command.validation.advance_settings;

import lombok.NonNull;

import net.dravevan.common.Validator;
import net.dravevan.data.schema.job.sync.ImporterType;

import software.pritanor.dravevan.nms.spi.use_case.NmsAdvancedSettings;

public final class AdvancedSettingsValidatorFactory {

    public Validator<NmsAdvancedSettings> getValidator(@NonNull ImporterType importerType) {

        if (importerType.equals(ImporterType.ZABBIX)) {
            return new ZabbixAdvancedSettingsValidator();
        }

        return new NullAdvancedSettingsValidator(importerType);
    }
}
