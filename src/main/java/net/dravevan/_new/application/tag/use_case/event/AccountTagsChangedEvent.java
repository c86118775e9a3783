/*
 * A tag event that carries the ids of the affected accounts, built through its Lombok builder.
 */
package net.dravevan._new.application.tag.use_case.event;

import java.util.Collection;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@ToString
@Getter
@Builder
public class AccountTagsChangedEvent extends AbstractTagEvent {

    private static final long serialVersionUID = -8372833347235114323L;

    private final Collection<Long> affectedAccounts;

    protected AccountTagsChangedEvent(Collection<Long> affectedAccounts) {
        this.affectedAccounts = affectedAccounts;
    }

    /**
     * Tests each id with equals, so an empty collection or a null accountId gives false.
     */
    public boolean isIn(Long accountId) {
        return affectedAccounts.stream().anyMatch(acc -> acc.equals(accountId));
    }

}
