package net.dravevan._new.application.backup.domain;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import software.pritanor.core_api.shared.BackupType;

@Getter
@Builder
public final class BackupModel {

    @NonNull
    private final Long id;

    private final byte[] content;

    @NonNull
    private final BackupType contentType;

    @Override
    public String toString() {
        // Prints the content size, not its bytes; a null content is shown as
        // null.
        return "BackupModel{" +
                "id=" + id +
                ", contentLength='" + (content == null ? "null" : content.length + " byte(s)") + "'" +
                ", backupType=" + contentType +
                '}';
    }
}
