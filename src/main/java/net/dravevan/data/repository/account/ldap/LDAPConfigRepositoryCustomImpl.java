/*
 * Forwards the oldest-LDAP-configuration lookup to a delegate supplied at construction; Lombok's
 * check on the constructor parameter throws NullPointerException for a null delegate.
 */
package net.dravevan.data.repository.account.ldap;

import lombok.NonNull;

import net.dravevan.data.schema.account.ldap.LDAPConfigEntity;

public class LDAPConfigRepositoryCustomImpl implements LDAPConfigRepositoryCustom {
    @NonNull
    private LDAPConfigRepositoryCustom delegate;

    public LDAPConfigRepositoryCustomImpl(@NonNull LDAPConfigRepositoryCustom ldapConfigRepositoryCustom) {
        delegate = ldapConfigRepositoryCustom;
    }

    @Override
    public LDAPConfigEntity findFirstByOrderByCreateTimeAsc() {
        // Returns the delegate's result unchanged, including null.
        return delegate.findFirstByOrderByCreateTimeAsc();
    }
}
