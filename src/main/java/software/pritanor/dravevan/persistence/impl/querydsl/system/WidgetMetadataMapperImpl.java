/*
 * Carries out the widget metadata mapping. toEntity copies five scalar fields onto a new entity
 * through setters. toModel reads the same five fields and passes them, plus null for account and
 * value, to the seven-argument WidgetMetadata constructor. Null input yields null output.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.system;

import net.dravevan.data.schema.system.WidgetMetadataEntity;

import org.springframework.stereotype.Component;

import software.pritanor.dravevan.persistence.spi.account.SystemAccount;
import software.pritanor.dravevan.persistence.spi.system.WidgetMetadata;

@Component
public class WidgetMetadataMapperImpl implements WidgetMetadataMapper {

    @Override
    public WidgetMetadataEntity toEntity(WidgetMetadata model) {
        if ( model == null ) {
            return null;
        }

        // The entity's account and value are never set here, so they keep whatever a new
        // WidgetMetadataEntity starts with.
        WidgetMetadataEntity widgetMetadataEntity = new WidgetMetadataEntity();

        widgetMetadataEntity.setId( model.getId() );
        widgetMetadataEntity.setCreateTime( model.getCreateTime() );
        widgetMetadataEntity.setWidgetClassName( model.getWidgetClassName() );
        widgetMetadataEntity.setWidgetName( model.getWidgetName() );
        widgetMetadataEntity.setJsonValue( model.getJsonValue() );

        return widgetMetadataEntity;
    }

    @Override
    public WidgetMetadata toModel(WidgetMetadataEntity entity) {
        if ( entity == null ) {
            return null;
        }

        Long id = null;
        Long createTime = null;
        String widgetClassName = null;
        String widgetName = null;
        String jsonValue = null;

        id = entity.getId();
        createTime = entity.getCreateTime();
        widgetClassName = entity.getWidgetClassName();
        widgetName = entity.getWidgetName();
        jsonValue = entity.getJsonValue();

        // Both stay null because the contract ignores them. In the constructor call, account sits
        // between widgetName and jsonValue, so the argument order must follow WidgetMetadata's
        // constructor.
        SystemAccount account = null;
        Object value = null;

        WidgetMetadata widgetMetadata = new WidgetMetadata( id, createTime, widgetClassName, widgetName, account, jsonValue, value );

        return widgetMetadata;
    }
}
