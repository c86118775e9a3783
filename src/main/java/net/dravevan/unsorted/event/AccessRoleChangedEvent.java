/*
 * Event carrying the account whose access role changed and the role it held before.
 */
package net.dravevan.unsorted.event;

import lombok.AllArgsConstructor;
import lombok.Getter;

import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.schema.account.SystemAccountEntity;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

@Getter
@AllArgsConstructor
public class AccessRoleChangedEvent extends AbstractDravevanEvent {

    private final SystemAccountEntity account;
    private final Role oldRole;

    /**
     * Read from the account on each call, so it gives the role at call time.
     */
    public Role getRole() {
        return getAccount().getRole();
    }
}
