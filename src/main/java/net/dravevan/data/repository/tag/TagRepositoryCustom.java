package net.dravevan.data.repository.tag;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.backup.BackupStrippingPolicy;
import net.dravevan.data.schema.tag.TagEntity;
import net.dravevan.data.schema.zone.ZoneEntity;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Served through TagRepositoryCustomImpl, which forwards each call to the implementation for the
 * current database type.
 */
public interface TagRepositoryCustom {

    Page<TagEntity> findAllByIdentityIn(@NonNull List<Identity> identities);

    long countByZonesIn(@NonNull List<Identity> zoneIdentities);

    long countDevicesAccountHasAccessTo(@NonNull Identity accountIdentity, @NonNull List<Identity> deviceIdentities);

    long updateStrippingPolicy(@NonNull List<Identity> identities, @NonNull BackupStrippingPolicy newPolicy);

    Optional<TagEntity> findById(Long id);

    TagEntity getById(Long id);

    Optional<TagEntity> findByIdentity(@NonNull Identity identity);

    Collection<TagEntity> findAllByZone(@NonNull ZoneEntity zone);

    TagEntity findByName(String name);

    Iterable<TagEntity> findAllByOrderByNameAsc();

    Set<TagEntity> findByPushPresetId(@NonNull Long pushPresetId);

    Set<TagEntity> findAll();

    Set<String> findAllTagNames();

    boolean isAccountTagged(SystemAccountEntity account);

    Collection<TagEntity> findAllNotBoundTagsForUsername(String username);

    List<TagModel> getTagsByCommand(List<String> names, List<String> backupStrippingPolicies, Boolean fetchUsageStatistics, List<Integer> taggedDevicesDirectlyCounts, List<Integer> taggedDevicesByZoneCounts, List<Integer> pushPresetsCounts, Pageable pageable, Long accountId);

    long getTagsCountByCommand(List<String> names, List<String> backupStrippingPolicies, Boolean fetchUsageStatistics, List<Integer> taggedDevicesDirectlyCounts, List<Integer> taggedDevicesByZoneCounts, List<Integer> pushPresetsCounts, Pageable pageable, Long accountId);

    int countDirectlyTaggedDevices(@NonNull TagEntity tag);

    int countByZoneTaggedDevices(@NonNull TagEntity tag);

    int countTaggedPushPresets(@NonNull TagEntity tag);

    List<TagEntity> getTags(@NonNull TagFilter filter);

    int countTags(@NonNull TagFilter filter);

    List<TagProjection> getProjection(@NonNull ProjectTagCommand command);

    int countProjection(@NonNull ProjectTagCommand command);

    List<TagEntity> findByNames(@NonNull Collection<String> names);
}
