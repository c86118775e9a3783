/*
 * Picks the advanced-settings form for an importer type, and only Zabbix has one.
 */
package net.dravevan._new.ui.view._import.nms.advance_settings;

import lombok.NonNull;

import net.dravevan._new.ui.view._import.nms.Form;
import net.dravevan.data.schema.job.sync.ImporterType;
import software.pritanor.dravevan.common.aaa.spi.data.Role;

public final class AdvancedSettingsFormFactory {

    public static Form<?> getForm(@NonNull Role role, @NonNull ImporterType importerType){
        if (importerType == ImporterType.ZABBIX) {
            return new ZabbixAdvancedSettingsForm(role);
        }

        // Every other importer type gets null, so callers must handle having no form.
        return null;
    }

}
