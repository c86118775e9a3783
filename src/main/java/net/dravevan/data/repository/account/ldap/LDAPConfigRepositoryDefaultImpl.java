package net.dravevan.data.repository.account.ldap;

import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import net.dravevan.data.schema.account.ldap.LDAPConfigEntity;
import net.dravevan.data.schema.account.ldap.QLDAPConfigEntity;

import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Repository
public class LDAPConfigRepositoryDefaultImpl extends QuerydslRepositorySupport implements LDAPConfigRepositoryCustom {

    public LDAPConfigRepositoryDefaultImpl() {
        super(LDAPConfigEntity.class);
    }

    /**
     * Searches and returns first LDAP configuration entity ordered by entity creation time.
     *
     * @return the first LDAP configuration entity, or {@literal null} if there is none
     */
    @Transactional(readOnly = true)
    @Override
    public LDAPConfigEntity findFirstByOrderByCreateTimeAsc() {
        QLDAPConfigEntity config = QLDAPConfigEntity.lDAPConfigEntity;
        // requireNonNull fails fast if the Querydsl helper is not set up. fetchFirst limits the
        // query to one row and yields null when the table is empty. Rows with equal createTime
        // have no defined order, so the pick between them is unspecified.
        return Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(config)
                .from(config)
                .orderBy(config.createTime.asc())
                .fetchFirst();
    }

}
