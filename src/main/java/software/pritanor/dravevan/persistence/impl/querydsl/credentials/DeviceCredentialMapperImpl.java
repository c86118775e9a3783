/*
 * Converts device credentials between the persistence entity and the SPI model, field by field.
 * toEntity copies eleven scalar fields and also converts the model's usage set into entity usages,
 * using the protected helper and the injected usage mapper. toModel copies the same eleven scalar
 * fields through the model's builder. Both directions return null for null input.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.credentials;

import java.util.LinkedHashSet;
import java.util.Set;

import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.data.schema.credentials.DeviceCredentialUsageEntity;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import software.pritanor.dravevan.persistence.impl.querydsl.credentials.deivce_credentials_usage.DeviceCredentialUsageMapper;
import software.pritanor.dravevan.persistence.spi.credentials.DeviceCredential;
import software.pritanor.dravevan.persistence.spi.credentials.deivce_credentials_usage.DeviceCredentialUsage;

@Component
public class DeviceCredentialMapperImpl implements DeviceCredentialMapper {

    /**
     * This field is injected by Spring, so it stays null if the class is created with new outside
     * the container. In that case toEntity fails on any non-empty usage set.
     */
    @Autowired
    private DeviceCredentialUsageMapper deviceCredentialUsageMapper;

    @Override
    public DeviceCredentialEntity toEntity(DeviceCredential model) {
        if (model == null) {
            return null;
        }

        DeviceCredentialEntity deviceCredentialEntity = new DeviceCredentialEntity();

        deviceCredentialEntity.setId(model.getId());
        deviceCredentialEntity.setCreateTime(model.getCreateTime());
        deviceCredentialEntity.setUuid(model.getUuid());
        deviceCredentialEntity.setType(model.getType());
        deviceCredentialEntity.setUsername(model.getUsername());
        deviceCredentialEntity.setPassword(model.getPassword());
        deviceCredentialEntity.setSshKey(model.getSshKey());
        deviceCredentialEntity.setHighSecurityMode(model.isHighSecurityMode());
        deviceCredentialEntity.setDescription(model.getDescription());
        // A null usage set stays null on the entity rather than becoming an empty set.
        deviceCredentialEntity.setCredentialUsages(deviceCredentialUsageSetToDeviceCredentialUsageEntitySet(model.getCredentialUsages()));
        deviceCredentialEntity.setUsedByCount(model.getUsedByCount());
        deviceCredentialEntity.setBoundCount(model.getBoundCount());

        return deviceCredentialEntity;
    }

    @Override
    public DeviceCredential toModel(DeviceCredentialEntity entity) {
        if (entity == null) {
            return null;
        }

        DeviceCredential.DeviceCredentialBuilder deviceCredential = DeviceCredential.builder();

        deviceCredential.id(entity.getId());
        deviceCredential.createTime(entity.getCreateTime());
        deviceCredential.uuid(entity.getUuid());
        deviceCredential.type(entity.getType());
        deviceCredential.username(entity.getUsername());
        deviceCredential.password(entity.getPassword());
        deviceCredential.sshKey(entity.getSshKey());
        deviceCredential.highSecurityMode(entity.isHighSecurityMode());
        deviceCredential.description(entity.getDescription());
        deviceCredential.usedByCount(entity.getUsedByCount());
        deviceCredential.boundCount(entity.getBoundCount());

        return deviceCredential.build();
    }

    protected Set<DeviceCredentialUsageEntity> deviceCredentialUsageSetToDeviceCredentialUsageEntitySet(Set<DeviceCredentialUsage> usages) {
        if (usages == null) {
            return null;
        }

        // The capacity lets all usages fit under the default 0.75 load factor without rehashing,
        // with 16 as a floor. For example, 20 usages give (int)(20 / 0.75) + 1 = 27, while 3
        // usages give 5 and are raised to 16. LinkedHashSet also keeps the source set's iteration
        // order.
        Set<DeviceCredentialUsageEntity> entities = new LinkedHashSet<DeviceCredentialUsageEntity>(Math.max((int) (usages.size() / 0.75f) + 1, 16));
        for (DeviceCredentialUsage deviceCredentialUsage : usages) {
            // Each usage is mapped one at a time; if any two mapped entities are equal, the set
            // keeps only one of them.
            entities.add(deviceCredentialUsageMapper.toEntity(deviceCredentialUsage));
        }

        return entities;
    }
}
