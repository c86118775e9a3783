/*
 * Declares the LDAP configuration repository, combining the generic base repository operations
 * with the custom oldest-entry lookup.
 */
package net.dravevan.data.repository.account.ldap;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.account.ldap.LDAPConfigEntity;

import org.springframework.stereotype.Repository;

@Repository
public interface LDAPConfigRepository extends BaseRepository<LDAPConfigEntity>, LDAPConfigRepositoryCustom {
}
