/*
 * Picks the advanced settings rule by importer type: ZABBIX gets a validator that requires
 * settings, and every other type gets one that forbids them. Each call creates a new validator.
 */
package net.dravevan._new.application.sync.use_case.command.validation.advance_settings;

import lombok.NonNull;

import net.dravevan._new.Validator;
import net.dravevan._new.application.sync.use_case.command.NmsAdvancedSettings;
import net.dravevan.data.schema.job.sync.ImporterType;

public final class AdvancedSettingsValidatorFactory {

    public Validator<NmsAdvancedSettings> getValidator(@NonNull final ImporterType importerType) {
        if (importerType == ImporterType.ZABBIX) {
            return new ZabbixAdvancedSettingsValidator();
        }
        return new NullAdvancedSettingsValidator(importerType);
    }
}
