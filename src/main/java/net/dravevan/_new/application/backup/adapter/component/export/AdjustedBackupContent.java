/*
 * Carries one backup's details, ready for export output. Lombok supplies the builder and getters,
 * but hand-written getters replace several generated ones and return display strings instead of
 * raw values. Epoch-second timestamps become English dates, and the description and the zone each
 * get a decorated form and a plain YAML form.
 */
package net.dravevan._new.application.backup.adapter.component.export;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan._new.application.backup.adapter.component.export.processor.text.SearchOutput;

import org.springframework.lang.Nullable;

@Builder
@Getter
public final class AdjustedBackupContent {

    /**
     * Locale.US keeps day and month names in English. SimpleDateFormat keeps state while it
     * formats, so each instance has its own formatter and none is shared.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy, hh:mm a", Locale.US);

    @NonNull
    private final Long backupId;

    @NonNull
    private final Long backupCreateTime;

    @Nullable
    private final Long backupValidUntil;

    @NonNull
    private final Long deviceId;

    @NonNull
    private final String deviceAddress;

    @Nullable
    private final String deviceDescription;

    @NonNull
    private final String zoneName;

    @NonNull
    private final SearchOutput searchOutput;

    /**
     * Replaces the Lombok getter, so callers get text instead of the Long. The stored seconds are
     * multiplied by 1000 to get milliseconds: 60 becomes Date(60000), one minute past the epoch,
     * shown in the JVM's default time zone.
     */
    @NonNull
    public String getBackupCreateTime() {

        return dateFormat.format(new Date(this.backupCreateTime * 1000));
    }

    public String getBackupValidUntil() {

        // Returns null, not an empty string, when the backup has no expiry.
        if (Objects.nonNull(this.backupValidUntil)) {
            return dateFormat.format(new Date(this.backupValidUntil * 1000));
        } else {
            return null;
        }
    }

    @NonNull
    public String getDeviceDescription() {
        // A description "core" yields " (core)" with a leading space, and a missing one yields "",
        // so the result can be appended as is.
        return Objects.nonNull(this.deviceDescription) ? " (" + deviceDescription + ")" : "";
    }

    @NonNull
    public String getDeviceDescriptionYAML() {
        return Objects.nonNull(this.deviceDescription) ? deviceDescription : "";
    }

    @NonNull
    public String getZoneName() {
        return " - " + zoneName;
    }

    @NonNull
    public String getZoneNameYAML() {
        return zoneName;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so timestamps show as seconds and the zone and description appear
        // without decoration.
        return "AdjustedBackupContent{" +
                "backupId=" + backupId +
                ", backupCreateTime=" + backupCreateTime +
                ", backupValidUntil=" + backupValidUntil +
                ", deviceId=" + deviceId +
                ", deviceAddress='" + deviceAddress + '\'' +
                ", deviceDescription='" + deviceDescription + '\'' +
                ", zoneName='" + zoneName + '\'' +
                ", searchOutput=" + searchOutput +
                '}';
    }
}
