/*
 * Puts a ScheduleComboBoxV2, captioned "Schedule" and at full width, into a LockablePropertyField,
 * and passes default-tracking calls on to it by casting the held field back.
 */
package net.dravevan.ui.widget.schedule;

import lombok.NonNull;

import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.widget.LockablePropertyField;

public class LockableScheduleComboBox extends LockablePropertyField<ScheduleEntity> {

    private static final long serialVersionUID = 3906899545640089678L;

    public LockableScheduleComboBox(@NonNull DravevanApi dravevanApi, @NonNull Configuration configuration, boolean enableTrackDefault) {
        super(new ScheduleComboBoxV2(dravevanApi, enableTrackDefault).withCaption("Schedule").withFullWidth(), configuration);
    }

    /**
     * Only valid when the box was built with enableTrackDefault true, because the box asserts that
     * and reads the synthetic default from its wrapped provider.
     */
    public void trackDefault() {
        ((ScheduleComboBoxV2) getPropertyField()).selectDefault();
    }

    public boolean isTrackDefault() {
        return ((ScheduleComboBoxV2) getPropertyField()).isDefaultSelected();
    }
}
