/*
 * Compares an old and a new security metadata snapshot to report whether they differ and how zone
 * access moved between them. Each query reads both snapshots through their own accessors when it
 * is called. Building an instance also clears the security change held by the old snapshot, so the
 * argument object itself is altered.
 */
package net.dravevan._new.ui.view._import.nms;

import java.io.Serializable;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;

public final class SecurityChange implements Serializable {

    private static final long serialVersionUID = -4886944942883942268L;

    private final SecurityInfoMetadata oldMetadata;

    private final SecurityInfoMetadata newMetadata;

    /**
     * Lombok generates a builder and null checks, so a null argument throws NullPointerException
     * before either field is assigned.
     */
    @Builder
    public SecurityChange(
            @NonNull SecurityInfoMetadata oldMetadata,
            @NonNull SecurityInfoMetadata newMetadata
    ) {
        this.oldMetadata = oldMetadata;
        this.newMetadata = newMetadata;

        oldMetadata.clearSecurityChange();
    }

    /**
     * This runs after the constructor has cleared the old snapshot's security change, so the
     * cleared state is what gets compared.
     */
    public boolean hasMetadataChanged() {
        return !Objects.equals(oldMetadata, newMetadata);
    }

    public boolean hasNoAccessToZones() {
        return newMetadata.hasNoAccessToZones();
    }

    /**
     * Only the counts are compared: old {1,2} and new {2,3} report neither lost nor gained access,
     * even though the id sets differ.
     */
    public boolean hasLostZoneAccess() {
        return oldMetadata.getAccessibleZones().size() > newMetadata.getAccessibleZones().size();
    }

    public boolean hasGainedZoneAccess() {
        return oldMetadata.getAccessibleZones().size() < newMetadata.getAccessibleZones().size();
    }

    public boolean hasLostAccessToAllSyncRulesZones() {
        return oldMetadata.hasAccessToAllSyncRulesZones() && !newMetadata.hasAccessToAllSyncRulesZones();
    }

    public boolean hasGainedAccessToAllSyncRulesZones() {
        return !oldMetadata.hasAccessToAllSyncRulesZones() && newMetadata.hasAccessToAllSyncRulesZones();
    }

    /**
     * Set difference of old minus new: with old {1,2} and new {2,3}, this returns {1}.
     */
    public Set<Long> getLostAccessZoneIds() {
        return oldMetadata.getAccessibleZones().stream()
                          .filter(zoneId -> !newMetadata.getAccessibleZones().contains(zoneId))
                          .collect(Collectors.toSet());
    }

    public Set<Long> getGainedAccessZoneIds() {
        return newMetadata.getAccessibleZones().stream()
                          .filter(zoneId -> !oldMetadata.getAccessibleZones().contains(zoneId))
                          .collect(Collectors.toSet());
    }

    @Override
    public String toString() {
        // Only the old snapshot is printed.
        return "SecurityChange{" +
               "oldMetadata=" + oldMetadata +
               '}';
    }
}
