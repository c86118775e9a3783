/*
 * Backs the remote core data custom fragment with Querydsl repository support bound to
 * RemoteCoreDataEntity; Spring Data links it to the fragment through the Impl suffix on the
 * fragment's name.
 */
package net.dravevan.data.repository.zone.core_proxy;

import net.dravevan.data.schema.zone.RemoteCoreDataEntity;

import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.stereotype.Repository;

@Repository
public class RemoteCoreDataRepositoryCustomImpl extends QuerydslRepositorySupport implements RemoteCoreDataRepositoryCustom {

    public RemoteCoreDataRepositoryCustomImpl() {
        super(RemoteCoreDataEntity.class);
    }
}
