/*
 * Holds a form's schedule settings so they can be edited as a copy and checked for changes.
 * cloneBean makes the working copy, and isModified compares it with a baseline through the
 * Lombok-generated equals over all three fields.
 */
package net.dravevan._new.ui.view._import.nms.nms_form.bean;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import net.dravevan._new.ui.view._import.nms.Bean;
import net.dravevan.data.schema.schedule.ScheduleEntity;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public final class ScheduleBean implements Bean<ScheduleBean> {

    private static final long serialVersionUID = 7925244160331324467L;

    private boolean shouldScheduleSync;
    private Boolean trackDefaultSchedule;
    private ScheduleEntity schedule;

    /**
     * The copy points at the same ScheduleEntity instance as the source. Only the two flags are
     * independent; changes made inside that entity show up in both beans.
     */
    @Override
    public ScheduleBean cloneBean() {
        ScheduleBean scheduleBean = new ScheduleBean();
        scheduleBean.setShouldScheduleSync(this.shouldScheduleSync);
        scheduleBean.setTrackDefaultSchedule(this.trackDefaultSchedule);
        scheduleBean.setSchedule(this.schedule);

        return scheduleBean;
    }

    /**
     * True as soon as any field differs. The Boolean flag is compared null-safely, so null against
     * false counts as a change.
     */
    @Override
    public boolean isModified(@NonNull ScheduleBean bean) {
        return !Objects.equals(this, bean);
    }

    @Override
    public String toString() {
        return "ScheduleBean{shouldScheduleSync=" + shouldScheduleSync + ", trackDefaultSchedule="
                + trackDefaultSchedule + ", schedule=" + schedule + '}';
    }

}
