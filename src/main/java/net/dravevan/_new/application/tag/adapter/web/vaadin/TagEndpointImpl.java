/*
 * Adapts tag use cases for the web layer. Projection reads are copied field by field into
 * TagProjectionDto, and counts pass straight through. Listing and deletion log the request with
 * the user, call the matching use case and log success or the error details. Only listing reshapes
 * a successful result, mapping each TagModel to TagDto with the injected ModelMapper. The class
 * holds no mutable state; every field is a final collaborator set once at construction.
 */
package net.dravevan._new.application.tag.adapter.web.vaadin;

import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Result;
import net.dravevan._new.application.Page;
import net.dravevan._new.application.tag.adapter.web.vaadin.dto.TagDto;
import net.dravevan._new.application.tag.adapter.web.vaadin.dto.TagProjectionDto;
import net.dravevan.data.repository.tag.TagModel;
import net.dravevan._new.application.tag.use_case.tag_delete.TagDeleteCommand;
import net.dravevan._new.application.tag.use_case.tag_delete.TagDeleteUseCase;
import net.dravevan._new.application.tag.use_case.tag_delete.TagDeleteUseCaseResult;
import net.dravevan._new.application.tag.use_case.tag_list.TagListCommand;
import net.dravevan._new.application.tag.use_case.tag_list.TagListUseCase;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.tag.ProjectTagCommand;
import net.dravevan.service.priv.impl.tag.use_case.TagProjectionUseCase;

import org.modelmapper.ModelMapper;

/**
 * The constructor is package-private, so outside code builds instances through the builder.
 * Lombok's NonNull on the fields makes build() throw NullPointerException if any collaborator was
 * not set.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
@Slf4j
public class TagEndpointImpl implements TagEndpoint {

    @NonNull
    private final TagProjectionUseCase tagProjectionUseCase;

    @NonNull
    private final TagListUseCase tagListUseCase;

    @NonNull
    private final TagDeleteUseCase tagDeleteUseCase;

    @NonNull
    private final ModelMapper tagModelMapper;

    @Override
    public List<TagProjectionDto> get(@NonNull ProjectTagCommand command) {
        // Each projection becomes a new DTO with the same eight values, in the use case's order.
        // An empty list from the use case gives an empty list here.
        return tagProjectionUseCase.get(command).stream()
                .map(t -> TagProjectionDto.builder()
                        .id(t.getId())
                        .createTime(t.getCreateTime())
                        .name(t.getName())
                        .stripSensitiveDataPolicy(t.getStripSensitiveDataPolicy())
                        .accountsCount(t.getAccountsCount())
                        .directlyTaggedDevicesCount(t.getDirectlyTaggedDevicesCount())
                        .byZoneTaggedDevicesCount(t.getByZoneTaggedDevicesCount())
                        .source(t.getSource())
                        .build()
                ).collect(Collectors.toList());
    }

    @Override
    public int count(@NonNull ProjectTagCommand command) {
        return tagProjectionUseCase.count(command);
    }

    @Override
    public Result<?> listTags(@NonNull TagListCommand command, @NonNull DravevanUser dravevanUser) {
        log.info("Listing tags, command = '{}', user = '{}'", command, dravevanUser);

        Result<Page<TagModel>> result = tagListUseCase.list(command);

        // On success only the page's list is passed on. Any other page data from the use case is
        // not carried into the returned Result.
        if (result.isSuccess()) {
            List<TagDto> tagDtoList = result.get().getList().stream()
                    .map(tag -> tagModelMapper.map(tag, TagDto.class))
                    .collect(Collectors.toCollection(LinkedList::new));
            log.info("Tags listed");
            return Result.success(tagDtoList);
        } else {
            log.warn("Tags were not listed " + result.error().getDetails());
            // The failed Result is returned as is, still typed as a page of TagModel. This is why
            // the method declares Result<?>.
            return result;
        }
    }

    @Override
    public Result<TagDeleteUseCaseResult> deleteTags(@NonNull TagDeleteCommand command, @NonNull DravevanUser dravevanUser) {
        log.info("Deleting tags, command = '{}', user = '{}'", command, dravevanUser);

        // No mapping is applied, so the caller gets the use case's Result object whether it
        // succeeded or failed. The user is used only for logging.
        Result<TagDeleteUseCaseResult> result = tagDeleteUseCase.delete(command);
        if (result.isSuccess()) {
            log.info("Tags deleted");
        } else {
            log.warn("Tags were not deleted " + result.error().getDetails());
        }

        return result;
    }

}
