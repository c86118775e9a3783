/*
 * Holds the editable state of one sync preset: its importer type, NMS form, schedule, advanced
 * settings and rules. Lombok supplies getters, setters, no-argument and all-argument constructors
 * and a builder, so fields can be filled step by step or all at once.
 */
package net.dravevan._new.ui.view._import.nms;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import net.dravevan._new.ui.view._import.nms.nms_form.bean.ScheduleBean;
import net.dravevan._new.ui.view._import.nms.rules.bean.SyncRuleBean;
import net.dravevan.data.schema.job.sync.ImporterType;

@Setter
@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
final class SyncPresetBean implements Serializable {

    private static final long serialVersionUID = 3679378413269069459L;

    private Long id;
    private ImporterType importerType;
    private Bean nmsFormBean;
    private ScheduleBean scheduleBean;
    private Bean advancedSettingsBean;
    /**
     * May be null; toString handles that case explicitly.
     */
    private Set<SyncRuleBean> syncRuleBeans;

    @Override
    public String toString() {
        // A null rule set prints as the quoted text 'null'. Otherwise the rules are listed through
        // their array form.
        return "SyncPresetBean{" +
                "id=" + id +
                ", importerType=" + importerType +
                ", nmsFormBean=" + nmsFormBean +
                ", scheduleBean=" + scheduleBean +
                ", advancedSettingsBean=" + advancedSettingsBean +
                ", syncRuleBeans=" + ((syncRuleBeans == null) ? "'null'" : Arrays.toString(syncRuleBeans.toArray())) +
                '}';
    }
}
