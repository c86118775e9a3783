/*
 * Reads the email configuration with the earliest createTime through a read-only Querydsl query
 * and logs the result at debug level. The entity is returned directly, so callers must handle
 * null.
 */
package net.dravevan.data.repository.notification.email_config;

import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import net.dravevan.data.schema.notification.EmailConfigEntity;
import net.dravevan.data.schema.notification.QEmailConfigEntity;

import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Slf4j
public class EmailConfigRepositoryDefaultImpl
        extends QuerydslRepositorySupport
        implements EmailConfigRepositoryCustom {

    public EmailConfigRepositoryDefaultImpl() {
        // Ties the Querydsl support to EmailConfigEntity, which the query below selects from.
        super(EmailConfigEntity.class);
    }

    @Override
    @Transactional(readOnly = true)
    public EmailConfigEntity findFirstByOrderByCreateTimeAsc() {
        QEmailConfigEntity emailConfig = QEmailConfigEntity.emailConfigEntity;

        // requireNonNull fails at once if the Querydsl helper is absent. fetchFirst limits the
        // ascending query to one row and yields null on an empty table. Rows with the same
        // createTime leave the pick to the database.
        EmailConfigEntity email = Objects.requireNonNull(getQuerydsl()).createQuery()
                .select(emailConfig)
                .from(emailConfig)
                .orderBy(emailConfig.createTime.asc())
                .fetchFirst();

        // A null result is logged as 'null'; otherwise the entity's toString is printed.
        log.debug("[findFirstByOrderByCreateTimeAsc] result = '{}'", email);
        return email;
    }
}
