/*
 * Implements the custom schedule queries with Querydsl over ScheduleEntity, each in a read-only
 * transaction. Most methods build their query from getQuerydsl(), while findByCronExpression and
 * findUnusedSchedules use the inherited from() helper. The paging methods take only offset and
 * page size from the Pageable. findAll(Pageable) falls back on countAll for the total, and
 * existsById reuses findById.
 */
package net.dravevan.data.repository.schedule;

import com.querydsl.core.types.dsl.Expressions;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.data.schema.schedule.QScheduleEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.data.support.PageableExecutionUtils;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class ScheduleRepositoryDefaultImpl extends QuerydslRepositorySupport implements ScheduleRepositoryCustom {

    private static final Logger log = LoggerFactory.getLogger(ScheduleRepositoryDefaultImpl.class);

    public ScheduleRepositoryDefaultImpl() {
        super(ScheduleEntity.class);
    }

    @Transactional(readOnly = true)
    @Override
    public long countAll() {
        return Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(QScheduleEntity.scheduleEntity)
                .from(QScheduleEntity.scheduleEntity)
                .fetchCount();
    }

    @Transactional(readOnly = true)
    @Override
    public long count(@NonNull String searchText) {
        // searchText is used unchanged as a LIKE pattern with no wildcards added. For example,
        // "night" matches only a name equal to it ignoring case, while "%night%" matches any name
        // containing it. The second branch matches the string form of usedOnDevices.
        return Objects.requireNonNull(getQuerydsl()).createQuery().select(QScheduleEntity.scheduleEntity)
                .from(QScheduleEntity.scheduleEntity)
                .where(QScheduleEntity.scheduleEntity.name.likeIgnoreCase(searchText)
                        .or(QScheduleEntity.scheduleEntity.usedOnDevices.stringValue().likeIgnoreCase(searchText)))
                .fetchCount();
    }

    @Transactional(readOnly = true)
    @Override
    public ScheduleEntity findById(Long id) {
        // fetchFirst limits the query to one row and returns null when no schedule has this id,
        // which existsById relies on.
        return Objects.requireNonNull(getQuerydsl()).createQuery()
                .select(QScheduleEntity.scheduleEntity).from(QScheduleEntity.scheduleEntity)
                .where(QScheduleEntity.scheduleEntity.id.eq(id)).fetchFirst();
    }

    @Transactional(readOnly = true)
    @Override
    public ScheduleEntity findByCronExpression(String expression) {
        // Returns the first schedule using this expression, or null when none does.
        return from(QScheduleEntity.scheduleEntity)
                .where(QScheduleEntity.scheduleEntity.cronExpression.eq(expression)).fetchFirst();
    }

    @Transactional(readOnly = true)
    @Override
    public Set<ScheduleEntity> findUnusedSchedules() {
        // The subquery collects the ids of schedules that have at least one managed device. For
        // example, a schedule used only by unmanaged devices has no id there, so it is returned.
        final QScheduleEntity qSchedule = QScheduleEntity.scheduleEntity;

        // unused = not assigned to any managed device, or not assigned to any device at all
        return new HashSet<>(
                from(qSchedule).where(Expressions.anyOf(
                        qSchedule.id.notIn(from(QScheduleEntity.scheduleEntity)
                                .where(QScheduleEntity.scheduleEntity.devices.any().managed.eq(true))
                                .select(QScheduleEntity.scheduleEntity.id)),
                        qSchedule.devices.isEmpty()
                )).fetch()
        );
    }

    @Transactional(readOnly = true)
    @Override
    public ScheduleEntity findByIsDefaultIsTrue() {
        // Returns null if no schedule is flagged as default. If several are flagged, the database
        // decides which one comes back.
        return Objects.requireNonNull(getQuerydsl()).createQuery().select(QScheduleEntity.scheduleEntity)
                .from(QScheduleEntity.scheduleEntity)
                .where(QScheduleEntity.scheduleEntity.isDefault.eq(true)).fetchFirst();
    }

    @Transactional(readOnly = true)
    @Override
    public Set<ScheduleEntity> findAll() {
        return new HashSet<>(Objects.requireNonNull(getQuerydsl()).createQuery()
                .select(QScheduleEntity.scheduleEntity).from(QScheduleEntity.scheduleEntity).fetch());
    }

    @Transactional(readOnly = true)
    @Override
    public Page<ScheduleEntity> findAll(Pageable pageable) {
        final List<ScheduleEntity> schedules = Objects.requireNonNull(getQuerydsl()).createQuery()
                .select(QScheduleEntity.scheduleEntity).from(QScheduleEntity.scheduleEntity)
                .offset(pageable.getOffset())
                .limit(pageable.getPageSize())
                .fetch();

        // countAll runs only when the total can't be derived from the fetched page. For example,
        // page 0 of size 20 holding 7 rows gives a total of 7 without a count query.
        return PageableExecutionUtils.getPage(schedules, pageable, this::countAll);
    }

    @Transactional(readOnly = true)
    @Override
    public boolean existsById(Long id) {
        return Objects.nonNull(findById(id));
    }

    @Transactional(readOnly = true)
    @Override
    public List<ScheduleEntity> pageAndSearchSchedules(@NonNull String searchText, @NonNull Pageable pageable) {
        // Uses the same filter as count(String), so that count gives the total for these pages.
        // For example, page 2 of size 10 skips 20 matches and returns up to 10.
        return Objects.requireNonNull(getQuerydsl()).createQuery().select(QScheduleEntity.scheduleEntity)
                .from(QScheduleEntity.scheduleEntity)
                .where(QScheduleEntity.scheduleEntity.name.likeIgnoreCase(searchText)
                        .or(QScheduleEntity.scheduleEntity.usedOnDevices.stringValue().likeIgnoreCase(searchText)))
                .offset(pageable.getOffset())
                .limit(pageable.getPageSize())
                .fetch();
    }

    @Transactional(readOnly = true)
    @Override
    public List<ScheduleEntity> pageAndSearchSchedules(@NonNull Pageable pageable) {
        // No ordering is applied, so which rows fall on each page depends on the database's row
        // order.
        return Objects.requireNonNull(getQuerydsl()).createQuery()
                .select(QScheduleEntity.scheduleEntity).from(QScheduleEntity.scheduleEntity)
                .offset(pageable.getOffset())
                .limit(pageable.getPageSize())
                .fetch();
    }
}
