/*
 * Builds the blank SyncPresetBean shown when a user starts a preset for a chosen importer type.
 * Three small per-type factories supply the form bean, the advanced settings and the starting sync
 * rules. Every blank bean gets a fresh ScheduleBean. Only Zabbix gets advanced settings, and only
 * Panopta and Powercode start with one empty sync rule.
 */
package net.dravevan._new.ui.view._import.nms;

import java.util.Collections;
import java.util.Set;

import lombok.NonNull;

import net.dravevan._new.ui.view._import.nms.advance_settings.bean.ZabbixAdvancedSettingsBean;
import net.dravevan._new.ui.view._import.nms.nms_form.bean.LibreNMSBean;
import net.dravevan._new.ui.view._import.nms.nms_form.bean.NetXMSBean;
import net.dravevan._new.ui.view._import.nms.nms_form.bean.ObserviumBean;
import net.dravevan._new.ui.view._import.nms.nms_form.bean.PRTGBean;
import net.dravevan._new.ui.view._import.nms.nms_form.bean.PanoptaBean;
import net.dravevan._new.ui.view._import.nms.nms_form.bean.PowercodeBean;
import net.dravevan._new.ui.view._import.nms.nms_form.bean.ScheduleBean;
import net.dravevan._new.ui.view._import.nms.nms_form.bean.ZabbixBean;
import net.dravevan._new.ui.view._import.nms.rules.bean.SyncRuleBean;
import net.dravevan.data.schema.job.sync.ImporterType;

final class EmptySyncPresetBeanProvider {

    /**
     * No id is set. A non-null ScheduleBean is always supplied because the outgoing schedule
     * conversion reads it.
     */
    public static SyncPresetBean getBean(@NonNull final ImporterType importerType) {
        return SyncPresetBean.builder()
                .importerType(importerType)
                .nmsFormBean(FormBeanFactory.getFormBean(importerType))
                .scheduleBean(new ScheduleBean())
                .advancedSettingsBean(AdvancedSettingsBeanFactory.getAdvancedSettingsBean(importerType))
                .syncRuleBeans(SyncRuleBeansFactory.getSyncRuleBeans(importerType))
                .build();
    }

    private static class FormBeanFactory {
        static Bean<?> getFormBean(@NonNull final ImporterType importerType) {
            // Should list the same importer types as the DTO-to-form switch in Conversions; any
            // other type throws when a blank form is requested.
            switch (importerType) {
                case ZABBIX:
                    return new ZabbixBean();
                case NETXMS:
                    return new NetXMSBean();
                case OBSERVIUM:
                    return new ObserviumBean();
                case PRTG:
                    return new PRTGBean();
                case PANOPTA:
                    return new PanoptaBean();
                case POWERCODE:
                    return new PowercodeBean();
                case LIBRENMS:
                    return new LibreNMSBean();
                default:
                    throw new IllegalStateException("Importer type does not exists ");
            }
        }
    }

    private static class AdvancedSettingsBeanFactory {
        static ZabbixAdvancedSettingsBean getAdvancedSettingsBean(@NonNull final ImporterType importerType) {
            if (importerType == ImporterType.ZABBIX) {
                return new ZabbixAdvancedSettingsBean();
            }

            // Non-Zabbix types get null here, matching the null advanced settings Conversions
            // sends for them.
            return null;
        }
    }

    private static class SyncRuleBeansFactory {
        static Set<SyncRuleBean> getSyncRuleBeans(@NonNull final ImporterType importerType) {
            // Both returned sets are immutable (singleton and empty set), so code that adds or
            // removes rules must copy them first.
            if (importerType == ImporterType.PANOPTA || importerType == ImporterType.POWERCODE) {
                return Collections.singleton(new SyncRuleBean());
            } else {
                return Collections.emptySet();
            }
        }
    }
}
