/*
 * Carries the set of zone ids a caller may reach. Equality compares set contents, and hashing
 * relies on the set's own hash code.
 */
package net.dravevan._new.application.sync.adapter.web.vaadin.dto;

import java.util.Arrays;
import java.util.Objects;
import java.util.Set;

public class DomainSecurityInfoDto {
    private Set<Long> accessibleZones;

    @Override
    public String toString() {
        return "DomainSecurityInfoDto{" +
                "accessibleZones=" + Arrays.toString(accessibleZones.toArray()) +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DomainSecurityInfoDto that = (DomainSecurityInfoDto) o;
        // If either side is null, the two are equal only when both are null.
        if (getAccessibleZones() == null || that.getAccessibleZones() == null) return getAccessibleZones() == that.getAccessibleZones();
        // Equal sizes plus containsAll give content equality, so {1, 2} equals {2, 1}, while {1,
        // 2} against {1, 3} fails the containsAll check.
        return (getAccessibleZones().size() == that.getAccessibleZones().size() && getAccessibleZones().containsAll(that.getAccessibleZones()));
    }

    @Override
    public int hashCode() {
        // Objects.hashCode yields 0 for a null set and otherwise the Set hash, the sum of the
        // element hashes. That keeps it consistent with equals.
        return Objects.hashCode(accessibleZones);
    }

    public Set<Long> getAccessibleZones() {
        return accessibleZones;
    }

    public void setAccessibleZones(final Set<Long> accessibleZones) {
        this.accessibleZones = accessibleZones;
    }
}
