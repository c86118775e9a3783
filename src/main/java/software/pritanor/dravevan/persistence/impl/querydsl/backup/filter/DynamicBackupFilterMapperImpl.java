/*
 * Implements both abstract DynamicBackupFilterMapper methods by copying each scalar field and then
 * calling the base class hooks for device types and tags. It is registered as a Spring component,
 * and null input returns null in both directions.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.backup.filter;

import net.dravevan.data.schema.backup.filter.DynamicBackupFilterEntity;

import org.springframework.stereotype.Component;

import software.pritanor.dravevan.persistence.spi.backup.filter.DynamicBackupFilter;

@Component
public class DynamicBackupFilterMapperImpl extends DynamicBackupFilterMapper {

    @Override
    public DynamicBackupFilterEntity toEntity(DynamicBackupFilter model) {
        if (model == null) {
            return null;
        }

        DynamicBackupFilterEntity dynamicBackupFilter = new DynamicBackupFilterEntity();

        dynamicBackupFilter.setId(model.getId());
        dynamicBackupFilter.setCreateTime(model.getCreateTime());
        dynamicBackupFilter.setName(model.getName());
        dynamicBackupFilter.setType(model.getType());
        dynamicBackupFilter.setConditionType(model.getConditionType());
        dynamicBackupFilter.setText(model.getText());
        dynamicBackupFilter.setAppliedToType(model.getAppliedToType());
        // The hooks run only after the scalar fields are set; if the model's tag set is null,
        // toEntityTags throws and no entity is returned.
        toEntityDeviceTypes(model, dynamicBackupFilter);
        toEntityTags(model, dynamicBackupFilter);

        return dynamicBackupFilter;
    }

    @Override
    public DynamicBackupFilter toModel(DynamicBackupFilterEntity entity) {
        if (entity == null) {
            return null;
        }

        // The model is assembled through its builder so that the hooks can add device types and
        // tags before build() creates the final DynamicBackupFilter.
        DynamicBackupFilter.DynamicBackupFilterBuilder dynamicBackupFilter = DynamicBackupFilter.builder();

        dynamicBackupFilter.id(entity.getId());
        dynamicBackupFilter.createTime(entity.getCreateTime());
        dynamicBackupFilter.name(entity.getName());
        dynamicBackupFilter.type(entity.getType());
        dynamicBackupFilter.conditionType(entity.getConditionType());
        dynamicBackupFilter.text(entity.getText());
        dynamicBackupFilter.appliedToType(entity.getAppliedToType());
        // Lazy collections that Hibernate has not loaded come back empty from these hooks, so the
        // built model holds only data that was already loaded.
        toModelDeviceTypes(dynamicBackupFilter, entity);
        toModelTags(dynamicBackupFilter, entity);

        return dynamicBackupFilter.build();
    }
}
