/*
 * Registers a ModelMapper type map from TagModel to TagDto. Its post-converter runs after
 * ModelMapper's own property matching and fills the three tag usage counts from the model's nested
 * usage statistics. configure is the only entry point. It calls createTypeMap, which ModelMapper
 * rejects when a map for the same pair already exists, so a second call on the same ModelMapper
 * fails.
 */
package net.dravevan._new.application.tag.adapter.web.vaadin.mapping;

import java.util.Objects;

import lombok.NonNull;

import net.dravevan._new.application.tag.adapter.web.vaadin.dto.TagDto;
import net.dravevan.data.repository.tag.TagModel;

import org.modelmapper.Converter;
import org.modelmapper.ModelMapper;
import org.modelmapper.spi.MappingContext;

public final class TagDtoMappingConfigurer {

    /**
     * Held as a constant so the type map gets a Converter built once from a method reference to
     * convertTagUsageStatistics.
     */
    private static final Converter<TagModel, TagDto> tagUsageStatisticsPostConverter = TagDtoMappingConfigurer::convertTagUsageStatistics;

    public static void configure(
            @NonNull
                    ModelMapper modelMapper
    ) {

        configureModelMappingToDto(modelMapper);
    }

    private static void configureModelMappingToDto(
            ModelMapper modelMapper
    ) {

        modelMapper.createTypeMap(TagModel.class, TagDto.class)
                .setPostConverter(tagUsageStatisticsPostConverter);
    }

    private static TagDto convertTagUsageStatistics(
            MappingContext<TagModel, TagDto> context
    ) {

        TagModel source = context.getSource();
        TagDto destination = context.getDestination();

        // Statistics may be absent; in that case the three counts keep whatever value the
        // destination already had.
        if (Objects.nonNull(source.getTagUsageStatisticsModel())) {

            destination.setPushPresetsCount(source.getTagUsageStatisticsModel().getPushPresetsCount());
            destination.setTaggedDevicesByZoneCount(source.getTagUsageStatisticsModel().getTaggedDevicesByZoneCount());
            destination.setTaggedDevicesDirectlyCount(source.getTagUsageStatisticsModel().getTaggedDevicesDirectlyCount());
        }

        // The post-converter's return value becomes the mapping result, so the destination passed
        // in is handed back after being filled.
        return destination;
    }

    private TagDtoMappingConfigurer() {
    }
}
