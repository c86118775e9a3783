/*
 * Holds the editable state of a push preset: name, description, whether to schedule the push, the
 * schedule, the enable and configure mode flags, and the command text. Lombok generates the
 * accessors, both constructors and a builder. cloneBean makes a working copy, and isModified
 * compares that copy with another bean to decide whether anything the user edits has changed.
 */
package net.dravevan._new.ui.view.push;

import java.io.Serializable;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

import net.dravevan.data.schema.schedule.ScheduleEntity;

@NoArgsConstructor
@AllArgsConstructor
@Builder
public class PushPresetBean implements Serializable {

    private static final long serialVersionUID = -3239482112375706304L;

    @Getter
    @Setter
    private Long pushPresetId;

    @Getter
    @Setter
    private String pushPresetName;

    @Getter
    @Setter
    private String pushPresetDescription;

    /**
     * Primitive flags default to false in a bean built with the no-arg constructor.
     */
    @Getter
    @Setter
    private boolean shouldSchedulePush;

    /**
     * Boxed, unlike the other flags, so it may be null, and the copy keeps that null. isModified
     * ignores it.
     */
    @Getter
    @Setter
    private Boolean trackDefaultSchedule;

    @Getter
    @Setter
    private ScheduleEntity schedule;

    @Getter
    @Setter
    private boolean requireEnableMode;

    @Getter
    @Setter
    private boolean requireConfigureMode;

    @Getter
    @Setter
    private String commands;

    /**
     * Shallow copy in which the ScheduleEntity object is shared, not duplicated.
     */
    public PushPresetBean cloneBean() {
        // The copy is filled field by field through setters, so a field left out here silently
        // keeps its default in the clone.
        PushPresetBean pushPresetBean = new PushPresetBean();
        pushPresetBean.setPushPresetId(this.getPushPresetId());
        pushPresetBean.setPushPresetName(this.getPushPresetName());
        pushPresetBean.setPushPresetDescription(this.getPushPresetDescription());
        pushPresetBean.setSchedule(this.getSchedule());
        pushPresetBean.setShouldSchedulePush(this.isShouldSchedulePush());
        pushPresetBean.setTrackDefaultSchedule(this.getTrackDefaultSchedule());
        pushPresetBean.setRequireEnableMode(this.isRequireEnableMode());
        pushPresetBean.setRequireConfigureMode(this.isRequireConfigureMode());
        pushPresetBean.setCommands(this.getCommands());
        return pushPresetBean;
    }

    /**
     * Returns true at the first differing field. Strings are compared with Objects.equals, so two
     * nulls count as equal. The id and trackDefaultSchedule are not compared, so beans differing
     * only in those report unmodified. A null argument is rejected with NullPointerException.
     */
    public boolean isModified(@NonNull PushPresetBean pushPresetBean) {
        if (!Objects.equals(this.getPushPresetName(), pushPresetBean.getPushPresetName())) return true;
        if (!Objects.equals(this.getPushPresetDescription(), pushPresetBean.getPushPresetDescription())) return true;
        if (this.isRequireConfigureMode() != pushPresetBean.isRequireConfigureMode()) return true;
        if (this.isRequireEnableMode() != pushPresetBean.isRequireEnableMode()) return true;
        if (!Objects.equals(this.getCommands(), pushPresetBean.getCommands())) return true;
        if(this.isShouldSchedulePush() != pushPresetBean.isShouldSchedulePush()) return true;
        // The result rests on ScheduleEntity's equals. Because a clone shares the same schedule
        // instance, an in-place change to that schedule shows up in both beans. Only a replaced
        // schedule is detected here.
        if(!Objects.equals(pushPresetBean.getSchedule(), this.getSchedule())) return true;

        return false;
    }


    @Override
    public String toString() {
        // Prints every field, including the id and the schedule's own string form.
        return "PushPresetBean{" +
                "pushPresetId=" + pushPresetId +
                ", pushPresetName='" + pushPresetName + '\'' +
                ", pushPresetDescription='" + pushPresetDescription + '\'' +
                ", shouldSchedulePush='" + shouldSchedulePush + '\'' +
                ", trackDefaultSchedule='" + trackDefaultSchedule + '\'' +
                ", schedule='" + schedule +
                ", requireEnableMode='" + requireEnableMode + '\'' +
                ", requireConfigureMode='" + requireConfigureMode + '\'' +
                ", commands='" + commands + '\'' +
                '}';
    }
}
