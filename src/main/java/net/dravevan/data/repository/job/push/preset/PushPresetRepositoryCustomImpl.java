/*
 * Routes every PushPresetRepositoryCustom call to one of five injected implementations of the same
 * interface, picked by the database type carried in a DatabaseChangedEvent. The default
 * implementation serves calls from construction until the first event arrives. After that,
 * onApplicationEvent swaps the volatile delegate field to the HSQL, PostgreSQL, MySQL or MSSQL
 * implementation. Each query method forwards its arguments unchanged and returns the delegate's
 * result as is, so null handling, paging and transactions are whatever the selected implementation
 * does. Each forwarding method reads the delegate once, so a call already in progress finishes on
 * the implementation it started with even if an event switches the target meanwhile.
 */
package net.dravevan.data.repository.job.push.preset;

import java.time.Instant;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.DatabaseChangedEvent;
import net.dravevan.data.schema.job.push.PushPresetEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan._new.application.push.use_case.preset_get.detailed.CustomPushPresetProjection;
import net.dravevan._new.application.push.use_case.preset_get_all_output_group_devices.OutputGroupDeviceForPresetProjection;

import org.springframework.context.ApplicationListener;
import org.springframework.data.domain.Pageable;

public class PushPresetRepositoryCustomImpl implements PushPresetRepositoryCustom, ApplicationListener<DatabaseChangedEvent> {

    /**
     * Current target of all forwarding calls; volatile so that a value written by
     * onApplicationEvent on the publishing thread is visible to threads calling the query methods,
     * without further locking.
     */
    @NonNull
    private volatile PushPresetRepositoryCustom delegate;
    @NonNull
    private final PushPresetRepositoryCustom pushPresetRepositoryDefaultImpl;
    @NonNull
    private final PushPresetRepositoryCustom pushPresetRepositoryHsqlImpl;
    @NonNull
    private final PushPresetRepositoryCustom pushPresetRepositoryPostgresqlImpl;
    @NonNull
    private final PushPresetRepositoryCustom pushPresetRepositoryMysqlImpl;
    @NonNull
    private final PushPresetRepositoryCustom pushPresetRepositoryMssqlImpl;

    /**
     * The parameters take MSSQL before MySQL while the fields list MySQL first; assignments go by
     * name, so each argument still lands in its matching field, but callers must pass arguments in
     * this parameter order.
     */
    public PushPresetRepositoryCustomImpl(@NonNull final PushPresetRepositoryCustom pushPresetRepositoryDefaultImpl,
                                          @NonNull final PushPresetRepositoryCustom pushPresetRepositoryHsqlImpl,
                                          @NonNull final PushPresetRepositoryCustom pushPresetRepositoryPostgresqlImpl,
                                          @NonNull final PushPresetRepositoryCustom pushPresetRepositoryMssqlImpl,
                                          @NonNull final PushPresetRepositoryCustom pushPresetRepositoryMysqlImpl) {
        this.pushPresetRepositoryDefaultImpl = pushPresetRepositoryDefaultImpl;
        this.pushPresetRepositoryHsqlImpl = pushPresetRepositoryHsqlImpl;
        this.pushPresetRepositoryPostgresqlImpl = pushPresetRepositoryPostgresqlImpl;
        this.pushPresetRepositoryMysqlImpl = pushPresetRepositoryMysqlImpl;
        this.pushPresetRepositoryMssqlImpl = pushPresetRepositoryMssqlImpl;
        // Starting on the default implementation means calls made before any DatabaseChangedEvent
        // still reach a working repository rather than a null delegate.
        this.delegate = pushPresetRepositoryDefaultImpl;
    }

    @Override
    public void onApplicationEvent(final DatabaseChangedEvent event) {

        // Only these four types change the target, and no case assigns the default implementation,
        // so once an event has switched away from it this listener never returns to it.
        switch (event.getType()) {
            case HSQL:
                this.delegate = pushPresetRepositoryHsqlImpl;
                break;
            case POSTGRESQL:
                this.delegate = pushPresetRepositoryPostgresqlImpl;
                break;
            case MYSQL:
                this.delegate = pushPresetRepositoryMysqlImpl;
                break;
            case MSSQL:
                this.delegate = pushPresetRepositoryMssqlImpl;
                break;
            default:
                // Any other event type throws before any assignment, so the delegate keeps its
                // previous value.
                throw new IllegalArgumentException("Unable to switch to '" + event.getType() + "' type");
        }
    }

    @Override
    public Set<CustomPushPresetProjection> findCustomPresetPreviews(final String searchText, final Pageable pageable, @NonNull final Long accountId, final List<Long> runningJobIds, final boolean searchInRunningJobs) {
        // searchText, pageable and runningJobIds may be null here and the delegate decides what
        // null means; for example, the HSQL and PostgreSQL versions skip paging for a null
        // pageable and skip the id filter for a null or empty id list.
        return delegate.findCustomPresetPreviews(searchText, pageable, accountId, runningJobIds, searchInRunningJobs);
    }

    @Override
    public long countNonRegularPushPresets() {
        return delegate.countNonRegularPushPresets();
    }

    @Override
    public Optional<PushPresetEntity> findById(@NonNull final Long id) {
        return delegate.findById(id);
    }

    @Override
    public Optional<PushPresetEntity> findByPushOutputGroupId(@NonNull final Long id) {
        return delegate.findByPushOutputGroupId(id);
    }

    @Override
    public Set<PushPresetEntity> findDefaultScheduleTrackingConfigs() {
        return delegate.findDefaultScheduleTrackingConfigs();
    }

    @Override
    public Collection<PushPresetEntity> findAllByScheduleIsNotNull() {
        return delegate.findAllByScheduleIsNotNull();
    }

    @Override
    public Set<PushPresetEntity> findBySchedule(final ScheduleEntity schedule) {
        return delegate.findBySchedule(schedule);
    }

    @Override
    public Set<PushPresetEntity> findAll() {
        return delegate.findAll();
    }

    @Override
    public int countAllBySchedule(final ScheduleEntity schedule) {
        return delegate.countAllBySchedule(schedule);
    }

    @Override
    public Set<PushPresetPreviewProjection> getPresetPreviews(@NonNull final Long accountId) {
        return delegate.getPresetPreviews(accountId);
    }

    @Override
    public Optional<PushPresetPreviewProjection> getPresetPreview(@NonNull final Long pushPresetId, @NonNull final Long accountId) {
        return delegate.getPresetPreview(pushPresetId, accountId);
    }

    @Override
    public Optional<CustomPushPresetProjection> getCustomPresetPreview(@NonNull final Long pushPresetId, final String searchText, @NonNull final Long accountId) {
        return delegate.getCustomPresetPreview(pushPresetId, searchText, accountId);
    }

    @Override
    public Optional<PushPresetDetailProjection> getPresetDetailProjection(@NonNull final Long pushPresetId, @NonNull final Long accountId) {
        return delegate.getPresetDetailProjection(pushPresetId, accountId);
    }

    @Override
    public Optional<CustomPushPresetProjection> getCustomPresetDetailProjection(@NonNull final Long pushPresetId, final String searchText, @NonNull final Long accountId) {
        return delegate.getCustomPresetDetailProjection(pushPresetId, searchText, accountId);
    }

    @Override
    public List<String> getDerivedPresetNames(@NonNull final String pushPresetName) {
        return delegate.getDerivedPresetNames(pushPresetName);
    }

    @Override
    public Optional<PushPresetRunStatisticsModel> getPresetRunStatistics(@NonNull final Long pushPresetId) {
        return delegate.getPresetRunStatistics(pushPresetId);
    }

    @Override
    public List<Long> findPushPresetsByTag(@NonNull final Long id) {
        return delegate.findPushPresetsByTag(id);
    }

    @Override
    public Optional<PushPresetEntity> findCompletePresetByIdentity(@NonNull final Identity identity) {
        return delegate.findCompletePresetByIdentity(identity);
    }

    @Override
    public Set<Long> deleteNonRegularPushJobsCreatedBeforeTimePoint(final Instant timePoint) {
        return delegate.deleteNonRegularPushJobsCreatedBeforeTimePoint(timePoint);
    }

    @Override
    public Set<Long> deleteNonRegularPushJobsExceedingAllowedJobsLimit(final int retentionValue) {
        return delegate.deleteNonRegularPushJobsExceedingAllowedJobsLimit(retentionValue);
    }

    @Override
    public void updateFinishTime(final Long id) {
        delegate.updateFinishTime(id);
    }

    @Override
    public List<OutputGroupDeviceForPresetProjection> findOutputGroupDevicesForPreset(final String searchText, final Pageable pageable, final Long presetId, final Long accountId) {
        return delegate.findOutputGroupDevicesForPreset(searchText, pageable, presetId, accountId);
    }

    /**
     * Paired with findOutputGroupDevicesForPreset, which takes the same filters plus a pageable;
     * each call reads the delegate separately, so an event arriving between the two can route the
     * page and its count to different implementations.
     */
    @Override
    public long countOutputGroupDevicesForPreset(final String searchText, final Long presetId, final Long accountId) {
        return delegate.countOutputGroupDevicesForPreset(searchText, presetId, accountId);
    }
}
