package net.dravevan._new.application.tag.adapter.web.vaadin.dto;

import lombok.Builder;
import lombok.Getter;

import net.dravevan.data.schema.backup.BackupStrippingPolicy;

/**
 * Minimal tag information which can be used to quickly compose a list of {@link
 * net.dravevan._new.application.tag.domain.TagModel Tags}.
 * <p>
 * This is a projection of actual tag model
 */
@Getter
@Builder
public final class TagProjectionDto {

    /**
     * Fields are final and only set through the builder, so an instance never changes after
     * build().
     */
    private final Long id;

    private final String name;

    private final Long createTime;

    private final BackupStrippingPolicy stripSensitiveDataPolicy;

    /**
     * Boxed counts may be null when not populated, unlike the int counts in TagDto.
     */
    private final Integer directlyTaggedDevicesCount;

    private final Integer byZoneTaggedDevicesCount;

    private final Integer accountsCount;

    private final String source;

    @Override
    public String toString() {
        // Unlike TagDto, the id is included here.
        return "TagProjectionDto{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", createTime=" + createTime +
                ", stripSensitiveDataPolicy=" + stripSensitiveDataPolicy +
                ", directlyTaggedDevicesCount=" + directlyTaggedDevicesCount +
                ", byZoneTaggedDevicesCount=" + byZoneTaggedDevicesCount +
                ", accountsCount=" + accountsCount +
                ", source='" + source + '\'' +
                '}';
    }
}
