/*
 * Passes every ScheduleRepositoryCustom call unchanged to a delegate supplied to the constructor,
 * so each method returns exactly what the delegate returns. The delegate is the only state and
 * stays fixed after construction.
 */
package net.dravevan.data.repository.schedule;

import java.util.List;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.data.schema.schedule.ScheduleEntity;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public class ScheduleRepositoryCustomImpl implements ScheduleRepositoryCustom {

    @NonNull
    private final ScheduleRepositoryCustom delegate;

    public ScheduleRepositoryCustomImpl(@NonNull ScheduleRepositoryCustom scheduleRepositoryDefaultImpl) {
        this.delegate = scheduleRepositoryDefaultImpl;
    }

    @Override
    public long countAll() {
        return delegate.countAll();
    }

    @Override
    public long count(@NonNull String searchText) {
        return delegate.count(searchText);
    }

    @Override
    public ScheduleEntity findById(Long id) {
        return delegate.findById(id);
    }

    @Override
    public ScheduleEntity findByCronExpression(String expression) {
        return delegate.findByCronExpression(expression);
    }

    @Override
    public Set<ScheduleEntity> findUnusedSchedules() {
        return delegate.findUnusedSchedules();
    }

    @Override
    public ScheduleEntity findByIsDefaultIsTrue() {
        return delegate.findByIsDefaultIsTrue();
    }

    @Override
    public Set<ScheduleEntity> findAll() {
        return delegate.findAll();
    }

    @Override
    public Page<ScheduleEntity> findAll(Pageable pageable) {
        return delegate.findAll(pageable);
    }

    @Override
    public boolean existsById(Long id) {
        return delegate.existsById(id);
    }

    @Override
    public List<ScheduleEntity> pageAndSearchSchedules(@NonNull String searchText, @NonNull Pageable pageable) {
        return delegate.pageAndSearchSchedules(searchText, pageable);
    }

    @Override
    public List<ScheduleEntity> pageAndSearchSchedules(@NonNull Pageable pageable) {
        return delegate.pageAndSearchSchedules(pageable);
    }
}
