/*
 * Mutable carrier for the set of zone ids a caller may access. Its equality compares set contents
 * and ignores which Set implementation holds them, and a null set equals only another null set.
 */
package software.pritanor.dravevan.nms.impl.adapter.web.vaadin.dto;

import java.util.Arrays;
import java.util.Objects;
import java.util.Set;

public class DomainSecurityInfoDto {

    private Set<Long> accessibleZones;

    @Override
    public String toString() {
        return "DomainSecurityInfoDto{accessibleZones="
                + (accessibleZones != null ? Arrays.toString(accessibleZones.toArray()) : "null") + '}';
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final var that = (DomainSecurityInfoDto) o;

        // A null set equals only a null set, so null versus empty is unequal.
        if (this.getAccessibleZones() == null || that.getAccessibleZones() == null) {
            return this.getAccessibleZones() == that.getAccessibleZones();
        }

        if (this.getAccessibleZones().size() != that.getAccessibleZones().size()) {
            return false;
        }

        // Equal sizes plus containsAll gives content equality; for example, {1, 2} and {2, 1} held
        // in different Set classes compare equal.
        return this.getAccessibleZones().containsAll(that.getAccessibleZones());
    }

    @Override
    public int hashCode() {
        // Returns 0 for a null set, otherwise the set's own hash, which the Set contract keeps
        // consistent with the content-based equals above.
        return Objects.hashCode(accessibleZones);
    }

    public Set<Long> getAccessibleZones() {
        return accessibleZones;
    }

    public void setAccessibleZones(final Set<Long> accessibleZones) {
        this.accessibleZones = accessibleZones;
    }
}
