/*
 * Reads schedules: the default one, one with its group loaded, and pages of all or searched
 * schedules with matching counts. Querydsl predicates and the filter methods of
 * ScheduleRepositoryCustom are served by the same bean.
 */
package net.dravevan.business.database.repository;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.dravevan.schema.Group;
import net.dravevan.schema.Schedule;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.EntityGraph;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.querydsl.QuerydslPredicateExecutor;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional(readOnly = true)
public interface ScheduleRepository extends BaseGroupRepository<Schedule>, QuerydslPredicateExecutor<Schedule>, ScheduleRepositoryCustom {

    /**
     * Expects at most one default schedule; Spring Data throws if several rows match and returns
     * null if none does.
     */
    Schedule findByIsDefaultIsTrue();

    Set<Schedule> findAll();

    @Deprecated
    Schedule findByGroupAndIsDefaultIsTrue(Group group);

    boolean existsById(Long id);

    /**
     * LOAD fetches the group eagerly for this query while other attributes keep their mapped fetch
     * types.
     */
    @EntityGraph(attributePaths = "group", type= EntityGraph.EntityGraphType.LOAD)
    @Query("select s from Schedule s where s.id = ?1")
    Schedule findAndLoadGroup(Long id);

    void delete(Schedule schedule);

    /**
     * A null searchText matches every schedule; otherwise pass an uppercase pattern such as
     * %NIGHT%, matched against the uppercased name or usedOnDevices cast to text.
     */
    @Query("SELECT s FROM Schedule s WHERE :searchText IS NULL OR (UPPER(s.name) LIKE :searchText OR CAST(s.usedOnDevices AS string) LIKE :searchText)")
    List<Schedule> pageAndSearchSchedules(@Param("searchText") String searchText, Pageable pageRequest);

    @Query("SELECT s FROM Schedule s")
    List<Schedule> pageAndSearchSchedules(Pageable pageRequest);

    @Query("SELECT COUNT(s) FROM Schedule s WHERE :searchText IS NULL OR (UPPER(s.name) LIKE :searchText OR CAST(s.usedOnDevices AS string) LIKE :searchText)")
    int countAndSearchSchedules(@Param("searchText") String searchText);

    @Query("SELECT COUNT(s) FROM Schedule s")
    int countAndSearchSchedules();

    Page<Schedule> findAll(Pageable pageRequest);

    long countByGroup(Group group);

    Optional<Schedule> findById(Long id);

}
