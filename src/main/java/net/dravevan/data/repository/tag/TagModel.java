/*
 * Carries one tag's data for reading: its identity, creation time, name, backup stripping policy
 * and optional usage statistics. Lombok generates accessors, equals, hashCode and a no-argument
 * constructor. The six-argument constructor folds a numeric id and a uuid into one Identity.
 */
package net.dravevan.data.repository.tag;

import lombok.Data;
import lombok.NoArgsConstructor;
import net.dravevan.common.lang.Identity;
import net.dravevan.data.schema.backup.BackupStrippingPolicy;

import org.springframework.lang.Nullable;

@Data
@NoArgsConstructor
public class TagModel {

    private Identity identity;

    /**
     * Creation time of this tag
     */
    private Long createTime;

    /**
     * Tag name
     */
    private String name;

    /**
     * Backup stripping policy of this tag
     */
    private BackupStrippingPolicy backupStrippingPolicy;

    /**
     * Object containing tag usage statistics
     * <p>
     * This model may be null
     */
    @Nullable
    private TagUsageStatisticsModel tagUsageStatisticsModel;

    public TagModel(Long id, String uuid, Long createTime, String name, BackupStrippingPolicy backupStrippingPolicy, TagUsageStatisticsModel tagUsageStatisticsModel) {

        // The id and uuid are not stored separately; Identity.of combines them, so readers use
        // getIdentity().
        this.identity = Identity.of(id, uuid);

        this.createTime = createTime;
        this.name = name;

        this.backupStrippingPolicy = backupStrippingPolicy;

        this.tagUsageStatisticsModel = tagUsageStatisticsModel;
    }

    /**
     * Overrides the Lombok-generated string and labels the statistics field as tagUsageStatistics
     * instead of using its field name.
     */
    @Override
    public String toString() {
        return "TagModel{" +
                "identity=" + identity +
                ", createTime=" + createTime +
                ", name='" + name + '\'' +
                ", backupStrippingPolicy=" + backupStrippingPolicy +
                ", tagUsageStatistics=" + tagUsageStatisticsModel +
                '}';
    }
}
