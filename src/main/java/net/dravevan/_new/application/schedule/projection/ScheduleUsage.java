/*
 * Immutable value built through a Lombok builder, holding a schedule's name, its default flag and
 * four usage counts; Lombok supplies the getters and toString is written by hand.
 */
package net.dravevan._new.application.schedule.projection;

import lombok.Builder;
import lombok.Getter;

/**
 * Projection used for schedule info purposes.
 */
@Getter
@Builder
public class ScheduleUsage {

    private final String name;

    /**
     * Lombok names this getter isDefault(), not isIsDefault(), because the field already starts
     * with "is".
     */
    private final boolean isDefault;

    private final int usedOnBackups;

    private final int usedOnImporters;

    private final int usedOnNetworkScans;

    private final int usedOnConfigPushes;

    @Override
    public String toString() {
        // Lists every field in declaration order, quoting only the name.
        return "ScheduleUsage{" +
                "name='" + name + '\'' +
                ", isDefault=" + isDefault +
                ", usedOnBackups=" + usedOnBackups +
                ", usedOnImporters=" + usedOnImporters +
                ", usedOnNetworkScans=" + usedOnNetworkScans +
                ", usedOnConfigPushes=" + usedOnConfigPushes +
                '}';
    }

}
