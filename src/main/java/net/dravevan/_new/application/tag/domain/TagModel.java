/*
 * Holds one tag's data: an Identity built from a numeric id and a UUID string, the creation time,
 * name, backup stripping policy and usage statistics. Lombok @Data adds getters, setters, equals
 * and hashCode, and the hand-written toString takes the place of Lombok's. The no-arg constructor
 * leaves every field null for setter-based filling.
 */
package net.dravevan._new.application.tag.domain;

import lombok.Data;
import lombok.NoArgsConstructor;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.schema.backup.BackupStrippingPolicy;

@Data
@NoArgsConstructor
public class TagModel {
    private Identity identity;
    private Long createTime;
    private String name;
    private BackupStrippingPolicy backupStrippingPolicy;
    private TagUsageStatisticsModel tagUsageStatisticsModel;

    public TagModel(Long id,
            String uuid,
            Long createTime,
            String name,
            BackupStrippingPolicy backupStrippingPolicy,
            TagUsageStatisticsModel tagUsageStaticsticsModel) {
        this.identity = Identity.of(id, uuid);
        this.createTime = createTime;
        this.name = name;
        this.backupStrippingPolicy = backupStrippingPolicy;
        this.tagUsageStatisticsModel = tagUsageStaticsticsModel;
    }

    @Override
    public String toString() {
        // Prints the statistics field under the label tagUsageStatistics rather than its field
        // name.
        return "TagModel{" +
                "identity=" + identity +
                ", createTime=" + createTime +
                ", name='" + name + '\'' +
                ", backupStrippingPolicy=" + backupStrippingPolicy +
                ", tagUsageStatistics=" + tagUsageStatisticsModel +
                '}';
    }
}
