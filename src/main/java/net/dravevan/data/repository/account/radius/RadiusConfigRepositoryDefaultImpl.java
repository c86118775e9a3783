/*
 * Queries radius configurations through Querydsl for the row with the smallest creation time,
 * wraps the result in an Optional and logs it at debug level.
 */
package net.dravevan.data.repository.account.radius;

import java.util.Objects;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import net.dravevan.data.schema.account.radius.QRadiusConfigEntity;
import net.dravevan.data.schema.account.radius.RadiusConfigEntity;

import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Repository
public class RadiusConfigRepositoryDefaultImpl extends QuerydslRepositorySupport implements RadiusConfigRepositoryCustom {

    /**
     * Binds the Querydsl support to RadiusConfigEntity, so getQuerydsl builds queries over that
     * entity.
     */
    public RadiusConfigRepositoryDefaultImpl() {
        super(RadiusConfigEntity.class);
    }

    /**
     * Searches and returns first radius configuration entity ordered by entity creation time.
     *
     * @return the first radius configuration entity, or an empty {@link Optional} if there is none
     */
    @Transactional(readOnly = true)
    @Override
    public Optional<RadiusConfigEntity> findFirstByOrderByCreateTimeAsc() {
        QRadiusConfigEntity radiusConfig = QRadiusConfigEntity.radiusConfigEntity;
        // getQuerydsl can return null before an entity manager is set, so requireNonNull fails
        // fast there; ascending order plus fetchFirst yields only the oldest row, or null when
        // none exist.
        RadiusConfigEntity radius = Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(radiusConfig)
                .from(radiusConfig)
                .orderBy(radiusConfig.createTime.asc())
                .fetchFirst();

        // A null query result becomes Optional.empty, so callers never receive null.
        Optional<RadiusConfigEntity> optionalRadiusConfig = Optional.ofNullable(radius);
        log.debug("[findFirstByOrderByCreateTimeAsc] result = '{}'", optionalRadiusConfig);
        return optionalRadiusConfig;
    }
}
