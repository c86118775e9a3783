/*
 * Declares a single lookup for the oldest LDAP configuration entity by creation time.
 */
package net.dravevan.data.repository.account.ldap;

import net.dravevan.data.schema.account.ldap.LDAPConfigEntity;

public interface LDAPConfigRepositoryCustom {

    LDAPConfigEntity findFirstByOrderByCreateTimeAsc();
}
