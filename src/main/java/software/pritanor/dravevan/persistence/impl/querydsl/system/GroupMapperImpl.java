/*
 * Copies a group's id, create time and license key between Group and GroupEntity, using setters
 * toward the entity and Group's builder toward the model; null input maps to null.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.system;

import net.dravevan.data.schema.system.GroupEntity;

import org.springframework.stereotype.Component;

import software.pritanor.dravevan.persistence.spi.system.Group;

@Component
public class GroupMapperImpl implements GroupMapper {

    @Override
    public GroupEntity toEntity(Group model) {
        if ( model == null ) {
            return null;
        }

        GroupEntity groupEntity = new GroupEntity();

        groupEntity.setId( model.getId() );
        groupEntity.setCreateTime( model.getCreateTime() );
        groupEntity.setLicenseKey( model.getLicenseKey() );

        return groupEntity;
    }

    @Override
    public Group toModel(GroupEntity entity) {
        if ( entity == null ) {
            return null;
        }

        // The builder is filled field by field and built once at the end, so any field not set
        // here keeps the builder's default.
        Group.GroupBuilder group = Group.builder();

        group.id( entity.getId() );
        group.createTime( entity.getCreateTime() );
        group.licenseKey( entity.getLicenseKey() );

        return group.build();
    }
}
