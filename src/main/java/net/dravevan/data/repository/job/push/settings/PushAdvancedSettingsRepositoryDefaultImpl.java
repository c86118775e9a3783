/*
 * Runs the advanced push settings lookups as read-only Querydsl JPQL queries over the entity's
 * generated query type. Each method selects the entity, filters it on a single condition, fetches
 * at most one row and logs the outcome at debug level. getByPushPreset returns null when nothing
 * matches, while findById wraps the same outcome in an Optional.
 */
package net.dravevan.data.repository.job.push.settings;

import com.querydsl.jpa.JPQLQuery;

import java.util.Objects;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import net.dravevan.data.schema.job.push.PushAdvancedSettingsEntity;
import net.dravevan.data.schema.job.push.PushPresetEntity;
import net.dravevan.data.schema.job.push.QPushAdvancedSettingsEntity;

import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Repository
public class PushAdvancedSettingsRepositoryDefaultImpl extends QuerydslRepositorySupport implements PushAdvancedSettingsRepositoryCustom {

    /**
     * Registers the entity class with QuerydslRepositorySupport; getQuerydsl only works once
     * Spring has injected the entity manager, which is why each query wraps it in requireNonNull.
     */
    public PushAdvancedSettingsRepositoryDefaultImpl() {
        super(PushAdvancedSettingsEntity.class);
    }

    @Override
    @Transactional(readOnly = true)
    public PushAdvancedSettingsEntity getByPushPreset(PushPresetEntity preset) {
        log.debug("[getByPushPreset]");
        QPushAdvancedSettingsEntity advancedSettings = QPushAdvancedSettingsEntity.pushAdvancedSettingsEntity;
        JPQLQuery<PushAdvancedSettingsEntity> query = Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(advancedSettings)
                .from(advancedSettings)
                .where(advancedSettings.pushPreset.eq(preset));

        // fetchOne returns null when no settings row points at this preset and throws if more than
        // one does.
        PushAdvancedSettingsEntity result = query.fetchOne();

        log.debug("[getByPushPreset] returning = '{}'", result);
        return result;
    }

    @Override
    @Transactional(readOnly = true)
    public Optional<PushAdvancedSettingsEntity> findById(Long id) {
        log.debug("[findById]");
        QPushAdvancedSettingsEntity advancedSettings = QPushAdvancedSettingsEntity.pushAdvancedSettingsEntity;
        JPQLQuery<PushAdvancedSettingsEntity> query = Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(advancedSettings)
                .from(advancedSettings)
                .where(advancedSettings.id.eq(id));

        PushAdvancedSettingsEntity result = query.fetchOne();

        log.debug("[findById] returning = '{}'", result);
        // Optional.ofNullable maps a missing row to an empty Optional instead of null.
        return Optional.ofNullable(result);
    }
}
