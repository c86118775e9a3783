/*
 * Requires advanced settings for Zabbix importers. Null fails with INVALID, and any non-null value
 * succeeds without any of its fields being inspected.
 */
package software.pritanor.dravevan.nms.impl.use_case.command.validation.advance_settings;

import java.util.Objects;

import net.dravevan.common.Validator;
import net.dravevan.common.lang.Result;
import net.dravevan.common.lang.ValidationErrorCodes;

import software.pritanor.dravevan.nms.spi.use_case.NmsAdvancedSettings;

final class ZabbixAdvancedSettingsValidator implements Validator<NmsAdvancedSettings> {

    @Override
    public Result<NmsAdvancedSettings> validate(NmsAdvancedSettings advancedSettings) {

        if (Objects.isNull(advancedSettings)) {
            return Result.failure(net.dravevan.common.lang.Error.error(ValidationErrorCodes.INVALID, "Zabbix advanced settings are required"));
        }

        // Unlike the address-based connection validators, success is returned without the settings
        // object that was passed in.
        return Result.success();
    }
}
