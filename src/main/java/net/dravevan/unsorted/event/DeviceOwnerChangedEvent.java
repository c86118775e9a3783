/*
 * Event listing the accounts affected by a device ownership change, with checks for whether a
 * given account or account id is among them. The Lombok constructor is protected, so outside
 * callers use the builder, which passes the collection on as given.
 */
package net.dravevan.unsorted.event;

import java.util.Collection;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.schema.account.SystemAccountEntity;

@AllArgsConstructor(access = AccessLevel.PROTECTED)
@ToString
@Getter
public class DeviceOwnerChangedEvent extends AbstractDravevanEvent {

    private final Collection<SystemAccountEntity> affectedAccounts;

    public boolean isIn(SystemAccountEntity account) {
        // Uses Objects.equals on each element, so a null account matches only a null element.
        return affectedAccounts.stream().anyMatch(acc -> Objects.equals(acc, account));
    }

    public boolean isIn(Long accountId) {
        // A null accountId matches any account whose id is null.
        return affectedAccounts.stream().anyMatch(acc -> Objects.equals(acc.getId(), accountId));
    }

    public static DeviceOwnerChangedEventBuilder builder() {
        return new DeviceOwnerChangedEventBuilder();
    }

    public static class DeviceOwnerChangedEventBuilder {

        private Collection<SystemAccountEntity> affectedAccounts;

        DeviceOwnerChangedEventBuilder() {
        }

        public DeviceOwnerChangedEventBuilder affectedAccounts(final Collection<SystemAccountEntity> affectedAccounts) {
            this.affectedAccounts = affectedAccounts;
            return this;
        }

        /**
         * affectedAccounts must be set before build for the isIn checks to work, since a null
         * collection is passed through unchanged.
         */
        public DeviceOwnerChangedEvent build() {
            return new DeviceOwnerChangedEvent(affectedAccounts);
        }

        @Override
        public String toString() {
            return "DeviceOwnerChangedEvent.DeviceOwnerChangedEventBuilder(affectedAccounts=" + affectedAccounts + ")";
        }
    }
}
