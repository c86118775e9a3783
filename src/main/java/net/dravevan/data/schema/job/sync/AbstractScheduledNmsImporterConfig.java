/*
 * Shared base for scheduled importer settings: a schedule link plus a flag for following the
 * default schedule, and the two must be both set or both null before any insert or update.
 */
package net.dravevan.data.schema.job.sync;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;

import net.dravevan.data.Copyable;
import net.dravevan.data.schema.AbstractConfig;
import net.dravevan.data.schema.schedule.ScheduleEntity;

@MappedSuperclass
public abstract class AbstractScheduledNmsImporterConfig extends AbstractConfig implements Copyable {

    private static final long serialVersionUID = -7609461602812108385L;

    @ManyToOne
    private ScheduleEntity schedule;

    @Column(name = "track_default_schedule")
    private Boolean trackDefaultSchedule;

    /**
     * Reads null as false, so callers never see the nullable wrapper.
     */
    public boolean getTrackDefaultSchedule() {
        return Objects.nonNull(trackDefaultSchedule) && trackDefaultSchedule;
    }

    public boolean isScheduled() {
        return Objects.nonNull(schedule);
    }

    @PrePersist
    @PreUpdate
    public void validate() {
        // Throws when exactly one side is null; for example, a schedule with trackDefaultSchedule
        // still null fails, while both null or both set pass.
        if ((schedule == null) && (trackDefaultSchedule != null)
                || ((trackDefaultSchedule == null) && (schedule != null))) {
            throw new IllegalStateException("NMS importer config inconsistency! Both 'trackDefaultSchedule and " +
                    "'schedule' must be initialized or null!'");
        }
    }

    public void setSchedule(final ScheduleEntity schedule) {
        this.schedule = schedule;
    }

    public void setTrackDefaultSchedule(final Boolean trackDefaultSchedule) {
        this.trackDefaultSchedule = trackDefaultSchedule;
    }

    public ScheduleEntity getSchedule() {
        return schedule;
    }
}
