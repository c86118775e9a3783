/*
 * Declares the MapStruct contract between WidgetMetadata and WidgetMetadataEntity. It copies id,
 * create time, widget class name, widget name and the JSON text, and leaves the account and value
 * properties out in both directions. The generated WidgetMetadataMapperImpl holds the resulting
 * code.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.system;

import net.dravevan.data.schema.system.WidgetMetadataEntity;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;

import software.pritanor.dravevan.persistence.impl.querydsl.account.SystemAccountMapper;
import software.pritanor.dravevan.persistence.spi.system.WidgetMetadata;

@Mapper(
        uses = {SystemAccountMapper.class}
)
public interface WidgetMetadataMapper {
    // Because account and value are ignored, an entity produced here has neither set; jsonValue is
    // the only property carrying the widget's data.
    @Mappings({@Mapping(
            source = "id",
            target = "id"
    ), @Mapping(
            source = "createTime",
            target = "createTime"
    ), @Mapping(
            source = "widgetClassName",
            target = "widgetClassName"
    ), @Mapping(
            source = "widgetName",
            target = "widgetName"
    ), @Mapping(
            source = "jsonValue",
            target = "jsonValue"
    ), @Mapping(
            target = "account",
            ignore = true
    ), @Mapping(
            target = "value",
            ignore = true
    )})
    WidgetMetadataEntity toEntity(WidgetMetadata model);

    // Callers get only the raw jsonValue string back; account and value on the returned model stay
    // null.
    @Mappings({@Mapping(
            source = "id",
            target = "id"
    ), @Mapping(
            source = "createTime",
            target = "createTime"
    ), @Mapping(
            source = "widgetClassName",
            target = "widgetClassName"
    ), @Mapping(
            source = "widgetName",
            target = "widgetName"
    ), @Mapping(
            source = "jsonValue",
            target = "jsonValue"
    ), @Mapping(
            target = "account",
            ignore = true
    ), @Mapping(
            target = "value",
            ignore = true
    )})
    WidgetMetadata toModel(WidgetMetadataEntity entity);
}
