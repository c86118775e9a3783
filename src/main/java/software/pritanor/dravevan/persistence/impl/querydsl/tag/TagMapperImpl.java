/*
 * Performs the tag mapping. Each direction copies id, create time, uuid, name, strip policy,
 * source and the four counters, then calls the TagMapper default hooks for zones and then for the
 * connector config group. toModel works on a Tag builder so the hooks can add to it before the
 * single final build. Null input gives null output.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.tag;

import net.dravevan.data.schema.tag.TagEntity;

import org.springframework.stereotype.Component;

import software.pritanor.dravevan.persistence.spi.tag.Tag;

@Component
public class TagMapperImpl implements TagMapper {

    @Override
    public TagEntity toEntity(Tag model) {
        if ( model == null ) {
            return null;
        }

        TagEntity tagEntity = new TagEntity();

        tagEntity.setId( model.getId() );
        tagEntity.setCreateTime( model.getCreateTime() );
        tagEntity.setUuid( model.getUuid() );
        tagEntity.setName( model.getName() );
        tagEntity.setStripSensitiveDataPolicy( model.getStripSensitiveDataPolicy() );
        tagEntity.setDirectlyTaggedDevicesCount( model.getDirectlyTaggedDevicesCount() );
        tagEntity.setByZoneTaggedDevicesCount( model.getByZoneTaggedDevicesCount() );
        tagEntity.setAccountsCount( model.getAccountsCount() );
        tagEntity.setPushPresetsCount( model.getPushPresetsCount() );
        tagEntity.setSource( model.getSource() );

        // The hooks run only after the scalar fields are copied; relations the hooks do not handle
        // stay unset on the entity.
        toEntityZones( model, tagEntity );
        toEntityGroup( model, tagEntity );

        return tagEntity;
    }

    @Override
    public Tag toModel(TagEntity entity) {
        if ( entity == null ) {
            return null;
        }

        Tag.TagBuilder tag = Tag.builder();

        tag.id( entity.getId() );
        tag.createTime( entity.getCreateTime() );
        tag.uuid( entity.getUuid() );
        tag.name( entity.getName() );
        tag.stripSensitiveDataPolicy( entity.getStripSensitiveDataPolicy() );
        tag.directlyTaggedDevicesCount( entity.getDirectlyTaggedDevicesCount() );
        tag.byZoneTaggedDevicesCount( entity.getByZoneTaggedDevicesCount() );
        tag.accountsCount( entity.getAccountsCount() );
        tag.pushPresetsCount( entity.getPushPresetsCount() );
        tag.source( entity.getSource() );

        // The hooks receive the same builder, so the zones and group they set appear in the Tag
        // built below.
        toModelZones( tag, entity );
        toModelGroup( tag, entity );

        return tag.build();
    }
}
