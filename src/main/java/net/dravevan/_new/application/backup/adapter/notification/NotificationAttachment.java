/*
 * Holds one backup search export as a notification attachment; the builder rejects a null export
 * and the getter returns it as stored.
 */
package net.dravevan._new.application.backup.adapter.notification;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.application.backup.use_case._internal.export.BackupSearchExportData;

@Builder
public class NotificationAttachment {

    @NonNull
    private final BackupSearchExportData attachment;

    @NonNull
    public BackupSearchExportData getAttachment() {
        return this.attachment;
    }

}
