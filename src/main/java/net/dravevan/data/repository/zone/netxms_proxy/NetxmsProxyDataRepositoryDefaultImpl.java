/*
 * Deletes NetxmsProxyDataEntity rows by id with a Querydsl bulk delete, and logs both the
 * requested id and the number of rows removed.
 */
package net.dravevan.data.repository.zone.netxms_proxy;

import lombok.extern.slf4j.Slf4j;

import net.dravevan.data.schema.zone.NetxmsProxyDataEntity;
import net.dravevan.data.schema.zone.QNetxmsProxyDataEntity;

import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Repository
public class NetxmsProxyDataRepositoryDefaultImpl extends QuerydslRepositorySupport implements NetxmsProxyDataRepositoryCustom {

    public NetxmsProxyDataRepositoryDefaultImpl() {
        super(NetxmsProxyDataEntity.class);
    }

    /**
     * A bulk JPQL delete needs an active transaction, and this annotation opens one when the
     * caller has none.
     */
    @Transactional
    @Override
    public void deleteById(Long id) {
        log.debug("[deleteById] id = '{}'", id);
        QNetxmsProxyDataEntity netxmsProxyData = QNetxmsProxyDataEntity.netxmsProxyDataEntity;
        // Runs as a single DELETE statement without loading the entity, so result is 0 for an
        // unknown id, and entity callbacks and cascades do not run.
        long result = delete(netxmsProxyData)
                .where(netxmsProxyData.id.eq(id))
                .execute();
        log.debug("[deleteById] deleted '{}'", result);
    }
}
