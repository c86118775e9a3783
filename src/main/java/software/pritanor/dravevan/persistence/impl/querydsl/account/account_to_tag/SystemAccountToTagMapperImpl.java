/*
 * Converts between SystemAccountToTagEntity and SystemAccountToTag, and is registered as a Spring
 * component. Only the id and create time cross over in either direction.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.account.account_to_tag;

import net.dravevan.data.schema.account.account_to_tag.SystemAccountToTagEntity;

import org.springframework.stereotype.Component;

import software.pritanor.dravevan.persistence.spi.account.SystemAccount;
import software.pritanor.dravevan.persistence.spi.account.account_to_tag.SystemAccountToTag;
import software.pritanor.dravevan.persistence.spi.tag.Tag;

@Component
public class SystemAccountToTagMapperImpl implements SystemAccountToTagMapper {

    @Override
    public SystemAccountToTagEntity toEntity(SystemAccountToTag model) {
        if ( model == null ) {
            return null;
        }

        SystemAccountToTagEntity systemAccountToTagEntity = new SystemAccountToTagEntity();

        // Only id and createTime are copied, and the entity's account and tag links stay unset.
        systemAccountToTagEntity.setId( model.getId() );
        systemAccountToTagEntity.setCreateTime( model.getCreateTime() );

        return systemAccountToTagEntity;
    }

    @Override
    public SystemAccountToTag toModel(SystemAccountToTagEntity entity) {
        if ( entity == null ) {
            return null;
        }

        // Both values start as null and are then read from the entity before the model's
        // constructor is called.
        Long id = null;
        Long createTime = null;

        id = entity.getId();
        createTime = entity.getCreateTime();

        // Account and tag are passed as null, so every model produced here lacks both links.
        SystemAccount account = null;
        Tag tag = null;

        SystemAccountToTag systemAccountToTag = new SystemAccountToTag( id, createTime, account, tag );

        return systemAccountToTag;
    }
}
