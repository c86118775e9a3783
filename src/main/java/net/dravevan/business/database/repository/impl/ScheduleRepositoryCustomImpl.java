package net.dravevan.business.database.repository.impl;

import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.Projections;
import com.querydsl.core.types.QBean;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.jpa.JPQLQuery;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.business.database.repository.ScheduleRepositoryCustom;
import net.dravevan.business.database.search.QueryDslUtils;
import net.dravevan.business.device.CreateDeviceRequest;
import net.dravevan.schema.QSchedule;
import net.dravevan.schema.Schedule;
import net.dravevan.service.priv.impl.dto.ScheduleFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.transaction.annotation.Transactional;

/**
 * Custom implementation of {@link ScheduleRepositoryCustom}
 */
public class ScheduleRepositoryCustomImpl
        extends QuerydslRepositorySupport
        implements ScheduleRepositoryCustom {

    private static final Logger log = LoggerFactory.getLogger(ScheduleRepositoryCustomImpl.class);

    public ScheduleRepositoryCustomImpl() {
        super(Schedule.class);
    }

    /**
     * Fetch all {@link Schedule} entities that have no devices or are not used by any managed device
     *
     * @return {@link Set} of unused {@link Schedule} entities
     */
    @Override
    public Set<Schedule> findUnusedSchedules() {
        // A schedule counts as unused when no managed device references it, or when it has no
        // devices at all.
        final QSchedule qSchedule = QSchedule.schedule;

        // The set removes duplicate rows returned by the query.
        return new HashSet<>(from(qSchedule)
                .where(Expressions.anyOf(
                        qSchedule.id.notIn(
                                from(QSchedule.schedule)
                                        .where(QSchedule.schedule.devices.any().managed.eq(true))
                                        .select(QSchedule.schedule.id)
                        ),
                        qSchedule.devices.isEmpty()
                ))
                .fetch());
    }

    /**
     * Fetch all {@link Schedule}s for given {@link ScheduleFilter}.
     * Default schedules are ordered first when paging is requested.
     *
     * @param filter {@link ScheduleFilter} with parameters for the query
     * @return list of {@link Schedule}s satisfying the parameters
     * @see Schedule
     */
    @Override
    @Transactional(readOnly = true)
    public List<Schedule> getSchedules(@NonNull final ScheduleFilter filter) {
        // Only id, cronExpression, isDefault and name are populated. Other fields keep the bean's
        // defaults.
        final QSchedule qSchedule = QSchedule.schedule;

        final QBean<Schedule> expression = Projections.bean(
                Schedule.class,
                qSchedule.id,
                qSchedule.cronExpression,
                qSchedule.isDefault,
                qSchedule.name
        );

        JPQLQuery<Schedule> query = getQuerydsl().createQuery().select(expression);
        // Without a pageable, all rows are returned in no defined order.
        if (filter.getPageable().isPresent()) {
            final Pageable pageable = filter.getPageable().get();

            query.offset(pageable.getOffset());
            query.limit(pageable.getPageSize());
            // Default schedules sort first, and the pageable's own sort only orders the rows that
            // follow them.
            query.orderBy(qSchedule.isDefault.desc());
            query.orderBy(QueryDslUtils.convert(qSchedule, pageable).toArray(new OrderSpecifier[0]));
        }

        // Querydsl assembles the query when it is fetched, so adding from after select and orderBy
        // is fine.
        query.from(qSchedule);
        return query.fetch();
    }

    @Override
    @Transactional(readOnly = true)
    public long countSchedules(@NonNull final ScheduleFilter filter) {
        final QSchedule qSchedule = QSchedule.schedule;

        return getQuerydsl().createQuery()
                .select(Projections.bean(Schedule.class, qSchedule.id))
                .from(qSchedule)
                .fetchCount();
    }

    /**
     * Fetch {@link Schedule} from DB based on parameters present in {@link CreateDeviceRequest.Schedule}
     *
     * @param schedule Schedule from RQ
     * @return {@link Schedule} DB entity to be used as a reference
     */
    @Override
    @Transactional(readOnly = true)
    public Schedule fetchSchedule(final CreateDeviceRequest.Schedule schedule) {
        final QSchedule qSchedule = QSchedule.schedule;
        final BooleanExpression whereCondition;

        if (schedule.isTrackDefaultSchedule()) {
            log.debug("Fetching default schedule");
            whereCondition = qSchedule.isDefault.isTrue();
        } else {
            log.debug("Fetching schedule with id '{}'", schedule.getScheduleId());
            whereCondition = qSchedule.id.eq(schedule.getScheduleId());
        }

        return getQuerydsl().createQuery()
                .select(qSchedule)
                .from(qSchedule)
                .where(whereCondition)
                .fetchOne();
    }
}
