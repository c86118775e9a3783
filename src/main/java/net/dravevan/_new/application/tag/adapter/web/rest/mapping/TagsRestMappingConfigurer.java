/*
 * Registers a TagModel-to-TagDto type map on a given ModelMapper, with a post converter that
 * copies the uuid from the source's Identity onto the already-mapped destination. Call configure
 * on a mapper before it maps tags if the uuid is to be set this way.
 */
package net.dravevan._new.application.tag.adapter.web.rest.mapping;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import net.dravevan._new.application.tag.adapter.web.rest.get.TagDto;
import net.dravevan.data.repository.tag.TagModel;

import org.modelmapper.Converter;
import org.modelmapper.ModelMapper;

/**
 * Handles mapping from repository model (e.g. {@link net.dravevan.data.repository.tag.TagModel}) to REST dto
 * class (e.g. {@link TagDto}).
 *
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class TagsRestMappingConfigurer {

    /**
     * Runs after ModelMapper's own property mapping and returns the same destination instance, so
     * only uuid is overwritten and every other mapped field is left as mapped.
     */
    private static final Converter<TagModel, TagDto> identityConverterToUuid = context -> {
        final var destination = context.getDestination();
        final var source = context.getSource();

        destination.setUuid(source.getIdentity().getUuid());

        return destination;
    };

    public static void configure(@NonNull ModelMapper modelMapper) {
        configureModelMappingToDto(modelMapper);
    }

    private static void configureModelMappingToDto(ModelMapper modelMapper) {
        modelMapper.createTypeMap(TagModel.class, TagDto.class)
                .setPostConverter(identityConverterToUuid);
    }
}
