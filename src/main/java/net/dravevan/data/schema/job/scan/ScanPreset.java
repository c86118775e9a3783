/*
 * Maps a scan preset row: name, description, schedule link, discovery flag, last scan time,
 * related address results and a set of subnets. The subnets live in two places: a transient
 * insertion-ordered set that callers use, and one large-object text column that is actually
 * stored. setSubnets writes both at once. onPostLoad rebuilds the set from the text after a read,
 * and onPrePersist writes the text from the set before the first insert. copy makes a new preset
 * that carries the same id and shares the same references.
 */
package net.dravevan.data.schema.job.scan;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.PostLoad;
import javax.persistence.PrePersist;
import javax.persistence.Table;
import javax.persistence.Transient;

import net.dravevan.data.Copyable;
import net.dravevan.data.schema.AbstractConfig;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.support.CommaDelimitedStringsConverter;

import org.hibernate.Hibernate;

/**
 * Persisted scan preset. Subnets are held in memory as a set and in the table as one delimited
 * text column, and setSubnets and the lifecycle callbacks below keep them in step.
 */
@Entity
@Table(name = "network_scan_config")
public class ScanPreset extends AbstractConfig implements Copyable {

    private static final long serialVersionUID = -7854916649530934688L;
    public static final int SUBNETS_TEXT_LIMIT = 65000;

    /**
     * The column definition makes the name required and limits it to 32 characters; the
     * description allows 64 characters and may be null.
     */
    @Column(nullable = false, length = 32)
    private String name;

    @Column(length = 64)
    private String description;

    @Column(name = "add_discovered_devices")
    private boolean addDiscoveredDevices;

    @ManyToOne
    @JoinColumn(name = "schedule_id")
    private ScheduleEntity schedule;

    @Column(name = "track_default_schedule")
    private Boolean trackDefaultSchedule;

    /**
     * This is the stored form of the subnets, so a change to the set is saved only once it reaches
     * this field through setSubnets or onPrePersist.
     */
    @Lob
    @Column(nullable = false, name = "subnets")
    private String subnetsAsString;

    /**
     * Not mapped; it stays null on a new preset until setSubnets is called, and it is rebuilt on
     * each load.
     */
    @Transient
    private Set<String> subnets;

    @Column(name = "last_scan_timestamp")
    private Long lastScanTimestamp;

    /**
     * Inverse side of the link: ScanAddressResult owns the scanPreset column, so adding to this
     * set alone changes no row.
     */
    @OneToMany(mappedBy = "scanPreset")
    private Set<ScanAddressResult> scanAddressResults = new HashSet<>();

    @PostLoad
    public void onPostLoad() {
        // A fresh LinkedHashSet keeps the converter's order and collapses repeated entries into
        // one.
        this.subnets = new LinkedHashSet<>();
        this.subnets.addAll(CommaDelimitedStringsConverter.INSTANCE.convertToEntityAttribute(subnetsAsString));
    }

    /**
     * Runs before insert only. On update, a merged preset's stale set would overwrite the column
     * that setSubnets already set.
     */
    @PrePersist
    public void onPrePersist() {
        this.subnetsAsString = CommaDelimitedStringsConverter.INSTANCE.convertToDatabaseColumn(subnets);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests only on a non-null id, so a preset not yet given an id matches no object,
        // and two loaded instances with the same id are equal.
        return obj instanceof ScanPreset && getId() != null && getId().equals(((ScanPreset) obj).getId());
    }

    @Override
    public int hashCode() {
        // Every preset without an id hashes to 0.
        return getId() != null ? getId().hashCode() : 0;
    }

    @Override
    public ScanPreset copy() {
        // Fields are copied by reference, so the copy shares the schedule, the address result set
        // and the subnet set with this preset; changing one of those collections changes both.
        ScanPreset preset = new ScanPreset();
        preset.setId(this.getId());
        preset.setGroup(this.getGroup());
        preset.setCreateTime(this.getCreateTime());

        preset.setName(this.getName());
        preset.setDescription(this.getDescription());
        preset.setSchedule(this.getSchedule());
        preset.setTrackDefaultSchedule(this.getTrackDefaultSchedule());
        preset.setAddDiscoveredDevices(this.isAddDiscoveredDevices());
        preset.setLastScanTimestamp(getLastScanTimestamp());

        preset.setScanAddressResults(this.getScanAddressResults());

        // Going through setSubnets also fills the copy's text column; a null set leaves the copy's
        // text null.
        preset.setSubnets(this.getSubnets());

        return preset;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ScanPreset{")
                .append("id='").append(id).append('\'')
                .append(", createTime='").append(createTime).append(", name='").append(name).append('\'')
                .append(", description='").append(description).append('\'')
                .append(", addDiscoveredDevices='").append(addDiscoveredDevices).append('\'')
                .append(", subnets='").append(subnets).append('\'')
                .append(", lastScanTimestamp='").append(lastScanTimestamp).append('\'');

        // Schedule details are added only when the reference is non-null and already loaded, so
        // printing does not set off a Hibernate proxy fetch; trackDefaultSchedule is left out
        // along with them.
        if (Objects.nonNull(schedule) && Hibernate.isInitialized(schedule)) {
            sb.append(", trackDefaultSchedule='").append(trackDefaultSchedule).append('\'')
                    .append(", schedule='").append(schedule).append('\'');
        }

        sb.append('}');

        return sb.toString();
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isAddDiscoveredDevices() {
        return addDiscoveredDevices;
    }

    public ScheduleEntity getSchedule() {
        return schedule;
    }

    public Boolean getTrackDefaultSchedule() {
        return trackDefaultSchedule;
    }

    public Set<String> getSubnets() {
        return subnets;
    }

    public Long getLastScanTimestamp() {
        return lastScanTimestamp;
    }

    public Set<ScanAddressResult> getScanAddressResults() {
        return scanAddressResults;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setAddDiscoveredDevices(final boolean addDiscoveredDevices) {
        this.addDiscoveredDevices = addDiscoveredDevices;
    }

    public void setSchedule(final ScheduleEntity schedule) {
        this.schedule = schedule;
    }

    public void setTrackDefaultSchedule(final Boolean trackDefaultSchedule) {
        this.trackDefaultSchedule = trackDefaultSchedule;
    }

    public void setSubnets(final Set<String> subnets) {
        // A null argument clears the set but leaves the stored text as it was, so an update then
        // keeps the old column value.
        this.subnets = subnets;
        if (subnets != null) {
            this.subnetsAsString = CommaDelimitedStringsConverter.INSTANCE.convertToDatabaseColumn(subnets);
        }
    }

    public void setLastScanTimestamp(final Long lastScanTimestamp) {
        this.lastScanTimestamp = lastScanTimestamp;
    }

    public void setScanAddressResults(final Set<ScanAddressResult> scanAddressResults) {
        this.scanAddressResults = scanAddressResults;
    }

    private String getSubnetsAsString() {
        return subnetsAsString;
    }

    private void setSubnetsAsString(final String subnetsAsString) {
        this.subnetsAsString = subnetsAsString;
    }
}
