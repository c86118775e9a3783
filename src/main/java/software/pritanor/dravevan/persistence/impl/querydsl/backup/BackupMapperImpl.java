/*
 * Converts between the Backup model and BackupEntity field by field and is registered as a Spring
 * component extending BackupMapper. Both directions return null for null input and copy the backup
 * bytes into a new array. Device data is left to the inherited toEntityDevice and toModelDevice
 * hooks, which are called last.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.backup;

import java.util.Arrays;

import net.dravevan.data.schema.backup.BackupEntity;

import org.springframework.stereotype.Component;

import software.pritanor.dravevan.persistence.spi.backup.Backup;

@Component
public class BackupMapperImpl extends BackupMapper {

    @Override
    public BackupEntity toEntity(Backup model) {
        if (model == null) {
            return null;
        }

        BackupEntity backup = new BackupEntity();

        backup.setId(model.getId());
        backup.setCreateTime(model.getCreateTime());
        backup.setLastValidTime(model.getLastValidTime());
        byte[] bytesBackup = model.getBytesBackup();
        // Arrays.copyOf hands the entity its own array, so later changes to the model's array do
        // not reach it; null bytes leave the field unset.
        if (bytesBackup != null) {
            backup.setBytesBackup(Arrays.copyOf(bytesBackup, bytesBackup.length));
        }
        backup.setType(model.getType());
        toEntityDevice(model, backup);

        return backup;
    }

    @Override
    public Backup toModel(BackupEntity entity) {
        if (entity == null) {
            return null;
        }

        Backup.BackupBuilder backup = Backup.builder();

        backup.id(entity.getId());
        backup.createTime(entity.getCreateTime());
        backup.lastValidTime(entity.getLastValidTime());
        byte[] bytesBackup = entity.getBytesBackup();
        // Same copy in the model direction; with null bytes, the builder's bytesBackup is never
        // called.
        if (bytesBackup != null) {
            backup.bytesBackup(Arrays.copyOf(bytesBackup, bytesBackup.length));
        }
        backup.type(entity.getType());
        toModelDevice(backup, entity);

        return backup.build();
    }
}
