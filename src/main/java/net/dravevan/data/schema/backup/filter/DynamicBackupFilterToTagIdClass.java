/*
 * Composite key for the tag link rows. Names and types must match that entity's id fields, and
 * equality covers both.
 */
package net.dravevan.data.schema.backup.filter;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class DynamicBackupFilterToTagIdClass implements Serializable {

    private Long backupFilterId;
    private Long tagId;

}
