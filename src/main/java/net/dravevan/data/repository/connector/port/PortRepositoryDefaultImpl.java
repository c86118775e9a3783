/*
 * Runs the port queries through Querydsl over JPA, with each method building its query on the
 * shared QPortEntity path. Deletion runs as one bulk DELETE inside a writable transaction. The two
 * lookups run in read-only transactions and use fetchOne, and they differ only in how a miss is
 * returned: null or an empty Optional.
 */
package net.dravevan.data.repository.connector.port;

import java.util.Objects;
import java.util.Optional;

import net.dravevan.data.schema.connector.PortEntity;
import net.dravevan.data.schema.connector.QPortEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Custom repository to manage {@link PortEntity} object with default implementation.
 *
 */
@Repository
public class PortRepositoryDefaultImpl extends QuerydslRepositorySupport implements PortRepositoryCustom {

    private static final Logger log = LoggerFactory.getLogger(PortRepositoryDefaultImpl.class);

    public PortRepositoryDefaultImpl() {
        // Binds the Querydsl support to PortEntity, so delete(port) and getQuerydsl() work against
        // that entity.
        super(PortEntity.class);
    }

    @Override
    @Transactional
    public void deleteById(Long id) {
        log.debug("[deleteById] id = '{}'", id);

        QPortEntity port = QPortEntity.portEntity;

        // The bulk delete returns the affected row count: 1 when the port existed and 0 for an
        // unknown id. The entity is never loaded first.
        long result = this.delete(port)
                .where(
                        port.id.eq(id)
                )
                .execute();

	    log.debug("[deleteById] deleted '{}'", result);
    }

    @Override
    @Transactional(readOnly = true)
    public PortEntity findById(Long id) {
        log.debug("[findById] id = '{}'", id);

        QPortEntity port = QPortEntity.portEntity;

        // fetchOne gives null when no row has this id, and that null is returned as is.
        // requireNonNull fails fast if the Querydsl support is not yet initialised.
        PortEntity result = Objects.requireNonNull(this.getQuerydsl()).createQuery()
                .select(port)
                .from(port)
                .where(
                        port.id.eq(id)
                )
                .fetchOne();

        log.debug("[findById] result = '{}'", result);
        return result;
    }

    @Override
    @Transactional(readOnly = true)
    public Optional<PortEntity> findByPort(Integer number) {

        log.debug("[findByPort] number = '{}'", number);

        QPortEntity port = QPortEntity.portEntity;

        // fetchOne throws if more than one row has this port number. When no row matches it gives
        // null, which is wrapped just below.
        PortEntity selectedPort = Objects.requireNonNull(this.getQuerydsl()).createQuery()
                .select(port)
                .from(port)
                .where(port.port.eq(number))
                .fetchOne();

        Optional<PortEntity> optional = Optional.ofNullable(selectedPort);

        log.debug("[findByPort] result = '{}'", optional);
        return optional;

    }
}
