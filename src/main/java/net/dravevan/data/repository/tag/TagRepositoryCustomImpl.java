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
import net.dravevan.data.repository.DatabaseChangedEvent;

import org.springframework.context.ApplicationListener;

/**
 * A custom {@link TagEntity} repository implementation providing
 * hot-switching of the delegate implementation on
 * {@link DatabaseChangedEvent}s.
 */
public class TagRepositoryCustomImpl implements TagRepositoryCustom, ApplicationListener<DatabaseChangedEvent> {

    @NonNull
    private volatile TagRepositoryCustom delegate;

    @NonNull
    private final TagRepositoryCustom tagRepositoryDefaultImpl;

    @NonNull
    private final TagRepositoryCustom tagRepositoryMssqlImpl;

    public TagRepositoryCustomImpl(
            @NonNull final TagRepositoryCustom tagRepositoryDefaultImpl,
            @NonNull final TagRepositoryCustom tagRepositoryMssqlImpl) {
        this.tagRepositoryDefaultImpl = tagRepositoryDefaultImpl;
        this.tagRepositoryMssqlImpl = tagRepositoryMssqlImpl;
        this.delegate = this.tagRepositoryDefaultImpl;
    }

    /**
     * Only MSSQL gets its own variant; the other types share the default queries.
     */
    @Override
    public void onApplicationEvent(DatabaseChangedEvent event) {
        switch (event.getType()) {
            case HSQL:
            case POSTGRESQL:
            case MYSQL:
                this.delegate = this.tagRepositoryDefaultImpl;
                break;
            case MSSQL:
                this.delegate = this.tagRepositoryMssqlImpl;
                break;
            default:
                throw new IllegalArgumentException("Unable to switch to '" + event.getType() + "' type");
        }
    }

    @Override
    public Page<TagEntity> findAllByIdentityIn(@NonNull List<Identity> identities) {
        return this.delegate.findAllByIdentityIn(identities);
    }

    @Override
    public long countByZonesIn(@NonNull List<Identity> zoneIdentities) {
        return this.delegate.countByZonesIn(zoneIdentities);
    }

    @Override
    public long countDevicesAccountHasAccessTo(@NonNull Identity accountIdentity, @NonNull List<Identity> deviceIdentities) {
        return this.delegate.countDevicesAccountHasAccessTo(accountIdentity, deviceIdentities);
    }

    @Override
    public long updateStrippingPolicy(@NonNull List<Identity> identities, @NonNull BackupStrippingPolicy newPolicy) {
        return this.delegate.updateStrippingPolicy(identities, newPolicy);
    }

    @Override
    public Optional<TagEntity> findById(Long id) {
        return this.delegate.findById(id);
    }

    @Override
    public TagEntity getById(Long id) {
        return this.delegate.getById(id);
    }

    @Override
    public Optional<TagEntity> findByIdentity(@NonNull Identity identity) {
        return this.delegate.findByIdentity(identity);
    }

    @Override
    public Collection<TagEntity> findAllByZone(@NonNull ZoneEntity zone) {
        return this.delegate.findAllByZone(zone);
    }

    @Override
    public TagEntity findByName(String name) {
        return this.delegate.findByName(name);
    }

    @Override
    public Iterable<TagEntity> findAllByOrderByNameAsc() {
        return this.delegate.findAllByOrderByNameAsc();
    }

    @Override
    public Set<TagEntity> findByPushPresetId(@NonNull Long pushPresetId) {
        return this.delegate.findByPushPresetId(pushPresetId);
    }

    @Override
    public Set<TagEntity> findAll() {
        return this.delegate.findAll();
    }

    @Override
    public Set<String> findAllTagNames() {
        return this.delegate.findAllTagNames();
    }

    @Override
    public boolean isAccountTagged(SystemAccountEntity account) {
        return this.delegate.isAccountTagged(account);
    }

    @Override
    public Collection<TagEntity> findAllNotBoundTagsForUsername(String username) {
        return this.delegate.findAllNotBoundTagsForUsername(username);
    }

    @Override
    public List<TagModel> getTagsByCommand(List<String> names, List<String> backupStrippingPolicies, Boolean fetchUsageStatistics, List<Integer> taggedDevicesDirectlyCounts, List<Integer> taggedDevicesByZoneCounts, List<Integer> pushPresetsCounts, Pageable pageable, Long accountId) {
        return this.delegate.getTagsByCommand(names, backupStrippingPolicies, fetchUsageStatistics, taggedDevicesDirectlyCounts, taggedDevicesByZoneCounts, pushPresetsCounts, pageable, accountId);
    }

    @Override
    public long getTagsCountByCommand(List<String> names, List<String> backupStrippingPolicies, Boolean fetchUsageStatistics, List<Integer> taggedDevicesDirectlyCounts, List<Integer> taggedDevicesByZoneCounts, List<Integer> pushPresetsCounts, Pageable pageable, Long accountId) {
        return this.delegate.getTagsCountByCommand(names, backupStrippingPolicies, fetchUsageStatistics, taggedDevicesDirectlyCounts, taggedDevicesByZoneCounts, pushPresetsCounts, pageable, accountId);
    }

    @Override
    public int countDirectlyTaggedDevices(@NonNull TagEntity tag) {
        return this.delegate.countDirectlyTaggedDevices(tag);
    }

    @Override
    public int countByZoneTaggedDevices(@NonNull TagEntity tag) {
        return this.delegate.countByZoneTaggedDevices(tag);
    }

    @Override
    public int countTaggedPushPresets(@NonNull TagEntity tag) {
        return this.delegate.countTaggedPushPresets(tag);
    }

    @Override
    public List<TagEntity> getTags(@NonNull TagFilter filter) {
        return this.delegate.getTags(filter);
    }

    @Override
    public int countTags(@NonNull TagFilter filter) {
        return this.delegate.countTags(filter);
    }

    @Override
    public List<TagProjection> getProjection(@NonNull ProjectTagCommand command) {
        return this.delegate.getProjection(command);
    }

    @Override
    public int countProjection(@NonNull ProjectTagCommand command) {
        return this.delegate.countProjection(command);
    }

    @Override
    public List<TagEntity> findByNames(@NonNull Collection<String> names) {
        return this.delegate.findByNames(names);
    }
}
