/*
 * Requires advanced settings to be present for ZABBIX presets. Only the null case fails, with
 * ZABBIX_ADVANCED_SETTINGS_REQUIRED. The contents of a non-null value are not inspected here.
 */
package net.dravevan._new.application.sync.use_case.command.validation.advance_settings;

import static net.dravevan._new.application.sync.use_case.command.validation.ValidatorConstants.ZABBIX_ADVANCED_SETTINGS_REQUIRED;

import java.util.Objects;

import net.dravevan._new.ValidationException;
import net.dravevan._new.Validator;
import net.dravevan._new.application.sync.use_case.command.NmsAdvancedSettings;

final class ZabbixAdvancedSettingsValidator implements Validator<NmsAdvancedSettings> {

    @Override
    public void validate(final NmsAdvancedSettings advancedSettings) throws ValidationException {
        if (Objects.isNull(advancedSettings)) {
            throw new ValidationException(ZABBIX_ADVANCED_SETTINGS_REQUIRED);
        }
    }
}
