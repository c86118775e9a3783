/*
 * Records which zones a user can reach, taken from a domain security DTO, and which target zones a
 * sync preset's rules point to, then works out whether every rule zone is reachable. Instances are
 * made only through the two static from factories, which feed a private builder. When a previous
 * instance is passed in, the constructor records a SecurityChange pairing the new instance with
 * the old one. hasSecurityChange and clearSecurityChange read and reset that pairing, and equality
 * ignores it, so two instances compare only on zones and the derived flag.
 */
package net.dravevan._new.ui.view._import.nms;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

import software.pritanor.dravevan.nms.impl.adapter.web.vaadin.dto.DomainSecurityInfoDto;
import software.pritanor.dravevan.nms.impl.adapter.web.vaadin.dto.SyncPresetDto;
import software.pritanor.dravevan.nms.impl.adapter.web.vaadin.dto.SyncRuleDto;

@Getter
@EqualsAndHashCode(exclude = "securityChange")
public final class SecurityInfoMetadata implements Serializable {

    private static final long serialVersionUID = 2462908029401011834L;

    @NonNull
    private final Set<Long> accessibleZones;
    @NonNull
    private final Set<Long> syncRulesZones;
    @NonNull
    private final Boolean hasAccessToAllSyncRulesZones;
    /**
     * Null on a first build. It is left out of equals and hashCode so that comparing old and new
     * metadata looks only at zone data.
     */
    @Nullable
    private SecurityChange securityChange;

    @lombok.Builder(access = AccessLevel.PRIVATE)
    private SecurityInfoMetadata(@Nullable SyncPresetDto syncPresetDto, @NonNull DomainSecurityInfoDto domainSecurityInfoDto, @Nullable SecurityInfoMetadata oldSecurityInfoMetadata) {

        // The unmodifiable wrapper blocks writes through this class but does not copy, so the
        // DTO's set still backs it.
        this.accessibleZones = Collections.unmodifiableSet(domainSecurityInfoDto.getAccessibleZones());

        // With no preset there are no rules, so the flag is true because there is nothing to fail.
        if (syncPresetDto == null) {

            this.syncRulesZones = Collections.emptySet();
            this.hasAccessToAllSyncRulesZones = true;
        } else {

            // Each rule contributes its target zone id, and duplicates collapse, so two rules both
            // targeting zone 5 give {5}.
            this.syncRulesZones = Collections.unmodifiableSet(syncPresetDto.getSyncRules().stream().map(SyncRuleDto::getToZoneId).collect(Collectors.toSet()));

            // The size check is a shortcut: if rule zones are {1,2,3} and accessible zones are
            // {1,2}, then 3 > 2 gives false without streaming. With {1,2} against {1,2,7}, both
            // checks pass and the result is true.
            this.hasAccessToAllSyncRulesZones = this.syncRulesZones.size() <= domainSecurityInfoDto.getAccessibleZones().size()
                    && this.syncRulesZones.stream().allMatch(zoneId -> Boolean.TRUE.equals(domainSecurityInfoDto.getAccessibleZones().contains(zoneId)));
        }

        // Runs last so the change is built after every other field has been assigned.
        this.securityChange = (oldSecurityInfoMetadata == null)
                ? null
                : SecurityChange.builder()
                .newMetadata(this)
                .oldMetadata(oldSecurityInfoMetadata)
                .build();
    }

    static SecurityInfoMetadata from(@NonNull SyncPresetDto syncPresetDto, @NonNull DomainSecurityInfoDto domainSecurityInfoDto, @Nullable SecurityInfoMetadata oldSecurityInfoMetadata) {
        return builder()
                .syncPresetDto(syncPresetDto)
                .domainSecurityInfoDto(domainSecurityInfoDto)
                .oldSecurityInfoMetadata(oldSecurityInfoMetadata)
                .build();
    }

    /**
     * This variant has no preset, so the result always has no rule zones.
     */
    static SecurityInfoMetadata from(@NonNull DomainSecurityInfoDto domainSecurityInfoDto, @Nullable SecurityInfoMetadata oldSecurityInfoMetadata) {
        return builder()
                .domainSecurityInfoDto(domainSecurityInfoDto)
                .oldSecurityInfoMetadata(oldSecurityInfoMetadata)
                .build();
    }

    /**
     * With no accessible zones this is false on both branches. With rule zones {4} and access to
     * {4,9} it is true.
     */
    public boolean canManageSyncRules() {

        if (hasSyncRules()) {

            // has rules and does have access to all rule zones and has access to at least one zone
            return hasAccessToAllSyncRulesZones() && hasAccessToAtLeastOneZone();

        } else {

            // does not have rules and has access to at least one zone
            return hasAccessToAtLeastOneZone();
        }
    }

    public boolean hasSyncRules() {
        return !this.syncRulesZones.isEmpty();
    }

    public boolean hasAccessToAllSyncRulesZones() {
        return this.hasAccessToAllSyncRulesZones;
    }

    public boolean hasAccessToAtLeastOneZone() {
        return !this.accessibleZones.isEmpty();
    }

    public boolean hasNoAccessToZones() {
        return this.accessibleZones.isEmpty();
    }

    public boolean hasSecurityChange() {
        // Both conditions are needed: a change must have been recorded and it must report
        // differing metadata.
        return this.securityChange != null && this.securityChange.hasMetadataChanged();
    }

    public void clearSecurityChange() {
        // After this, hasSecurityChange stays false for this instance.
        this.securityChange = null;
    }

    @Override
    public String toString() {
        return "SecurityInfoMetadata{" +
                "accessibleZones=" + Arrays.toString(accessibleZones.toArray()) +
                ", syncRulesZones=" + Arrays.toString(syncRulesZones.toArray()) +
                ", hasAccessToAllSyncRulesZones=" + hasAccessToAllSyncRulesZones +
                ", securityChange=" + securityChange +
                '}';
    }
}
