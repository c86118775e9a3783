/*
 * Event carrying the changed backup retention settings, with a Lombok getter and an all-fields
 * constructor.
 */
package net.dravevan.unsorted.event;

import lombok.AllArgsConstructor;
import lombok.Getter;

import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.schema.backup.retention.BackupsRetention;

@Getter
@AllArgsConstructor
public class BackupRetentionChangeEvent extends AbstractDravevanEvent {

    private final BackupsRetention retention;
}
