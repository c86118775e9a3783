/*
 * Declares the extra tag queries that TagRepository inherits beside its derived and JPQL methods.
 * These cover lookups by identity, names, filters and list commands, counts for direct, zone-based
 * and push-preset tagging, and one bulk update of the backup stripping policy. Reads are marked
 * read-only, and the update runs in a writable transaction.
 */
package net.dravevan._new.application.tag.adapter.persistence.impl.repository;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan._new.application.tag.domain.TagModel;
import net.dravevan._new.application.tag.use_case.tag_list.TagListCommand;
import net.dravevan.data.schema.backup.BackupStrippingPolicy;
import net.dravevan.schema.Tag;
import net.dravevan.data.repository.tag.ProjectTagCommand;
import net.dravevan.data.repository.tag.TagProjection;
import net.dravevan.service.tag.dto.TagFilter;

import org.springframework.transaction.annotation.Transactional;

public interface TagRepositoryCustom {

    Optional<Tag> findByIdentity(@NonNull Identity identity);

    /**
     * getTagsByCommand and getTagsCountByCommand take the same TagListCommand, so a list page and
     * its total can come from one set of criteria.
     */
    List<TagModel> getTagsByCommand(TagListCommand command);

    Integer getTagsCountByCommand(TagListCommand command);

    @Transactional(readOnly = true)
    List<Tag> findAllTagsIn(@NonNull Collection<Tag> tags);

    /**
     * The only write here, so it needs a transaction that is not read-only.
     */
    @Transactional
    void updateStripingPolicy(@NonNull List<Tag> tags, @NonNull BackupStrippingPolicy policy);

    @Transactional(readOnly = true)
    int countDirectlyTaggedDevices(@NonNull Tag tag);

    @Transactional(readOnly = true)
    int countByZoneTaggedDevices(@NonNull Tag tag);

    @Transactional(readOnly = true)
    int countTaggedPushPresets(@NonNull Tag tag);

    /**
     * getTags and countTags share a TagFilter, giving a page of results and its total count.
     */
    @Transactional(readOnly = true)
    List<Tag> getTags(@NonNull TagFilter filter);

    @Transactional(readOnly = true)
    int countTags(@NonNull TagFilter filter);

    /**
     * getProjection and countProjection share a ProjectTagCommand in the same way.
     */
    @Transactional(readOnly = true)
    List<TagProjection> getProjection(@NonNull ProjectTagCommand command);

    @Transactional(readOnly = true)
    int countProjection(@NonNull ProjectTagCommand command);

    @Transactional(readOnly = true)
    List<Tag> findByNames(@NonNull Collection<String> names);
}
