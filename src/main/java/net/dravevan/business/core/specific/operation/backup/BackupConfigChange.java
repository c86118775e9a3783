package net.dravevan.business.core.specific.operation.backup;

import java.io.Serial;
import java.io.Serializable;
import java.util.Objects;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan.data.schema.backup.BackupEntity;

/**
 * Work object containing data about config change after a given backup operation.
 */
@Getter
@ToString
@EqualsAndHashCode
@Builder
public class BackupConfigChange implements Serializable {

    @Serial
    private static final long serialVersionUID = 6995328798420598349L;

    /**
     * Latest stored backup in DB before new backup took place.
     */
    private final BackupEntity oldBackup;

    /**
     * New backup from the last operation.
     */
    @NonNull
    private final BackupEntity newBackup;

    /**
     * A first backup, with no older backup stored, never counts as a change; otherwise the change
     * is decided by the equality of the two backup entities.
     */
    public boolean isChanged() {

        return oldBackup != null && !Objects.equals(newBackup, oldBackup);
    }
}
