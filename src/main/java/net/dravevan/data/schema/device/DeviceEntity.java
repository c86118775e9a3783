/*
 * Maps a row of the device table to a JPA entity that holds the device's address, uuid, detected
 * vendor/type/model, state flags and lazy links to its group, owner, zone, schedule, bound
 * credentials, connections, tags and other related records. The named entity graphs on the class
 * let a query pick which of those lazy links to fetch together. Helper methods keep both ends of
 * the connection and tag associations in step and copy the zone number whenever the zone is set.
 * They also merge the device's own tags with its zone's tags to pick a single connector config
 * group. Equality and hashing rest on the uuid alone.
 */
package net.dravevan.data.schema.device;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedAttributeNode;
import javax.persistence.NamedEntityGraph;
import javax.persistence.NamedEntityGraphs;
import javax.persistence.NamedSubgraph;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.NonNull;

import net.dravevan.data.DeviceState;
import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.data.schema.connector.ConnectorConfigGroupEntity;
import net.dravevan.data.schema.credentials.CliModeChangePasswordEntity;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.data.schema.credentials.DeviceCredentialUsageEntity;
import net.dravevan.data.schema.job.push.PushPresetEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.data.schema.tag.TagEntity;
import net.dravevan.data.schema.zone.ZoneEntity;

import org.hibernate.Hibernate;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.SelectBeforeUpdate;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

@Entity
@NamedEntityGraphs({@NamedEntityGraph(name = "Device.group", attributeNodes = @NamedAttributeNode(value = DeviceEntity.FIELD_GROUP)), @NamedEntityGraph(name = "Device.group.sch.bdc.bep.conn", attributeNodes = {@NamedAttributeNode(value = DeviceEntity.FIELD_GROUP), @NamedAttributeNode(value = DeviceEntity.FIELD_SCHEDULE), @NamedAttributeNode(value = DeviceEntity.FIELD_BOUND_DEVICE_CREDENTIAL), @NamedAttributeNode(value = DeviceEntity.FIELD_BOUND_ENABLE_PASSWORD), @NamedAttributeNode(value = DeviceEntity.FIELD_BOUND_CONFIGURE_PASSWORD), @NamedAttributeNode(value = DeviceEntity.FIELD_DEVICE_CONNECTIONS)}), @NamedEntityGraph(name = "Device.group.bdc.bep", attributeNodes = {@NamedAttributeNode(value = DeviceEntity.FIELD_GROUP), @NamedAttributeNode(value = DeviceEntity.FIELD_BOUND_DEVICE_CREDENTIAL), @NamedAttributeNode(value = DeviceEntity.FIELD_BOUND_ENABLE_PASSWORD), @NamedAttributeNode(value = DeviceEntity.FIELD_BOUND_CONFIGURE_PASSWORD)}), @NamedEntityGraph(name = "Device.group.sch.bdc.bep.owner", attributeNodes = {@NamedAttributeNode(value = DeviceEntity.FIELD_GROUP), @NamedAttributeNode(value = DeviceEntity.FIELD_SCHEDULE), @NamedAttributeNode(value = DeviceEntity.FIELD_BOUND_DEVICE_CREDENTIAL), @NamedAttributeNode(value = DeviceEntity.FIELD_BOUND_ENABLE_PASSWORD), @NamedAttributeNode(value = DeviceEntity.FIELD_BOUND_CONFIGURE_PASSWORD), @NamedAttributeNode(value = DeviceEntity.FIELD_OWNER)}), @NamedEntityGraph(name = "Device.group.sch.bdc.bep.owner.zone", attributeNodes = {@NamedAttributeNode(value = DeviceEntity.FIELD_GROUP), @NamedAttributeNode(value = DeviceEntity.FIELD_SCHEDULE), @NamedAttributeNode(value = DeviceEntity.FIELD_BOUND_DEVICE_CREDENTIAL), @NamedAttributeNode(value = DeviceEntity.FIELD_BOUND_ENABLE_PASSWORD), @NamedAttributeNode(value = DeviceEntity.FIELD_BOUND_CONFIGURE_PASSWORD), @NamedAttributeNode(value = DeviceEntity.FIELD_OWNER), @NamedAttributeNode(value = DeviceEntity.FIELD_ZONE)}), @NamedEntityGraph(name = "Device.group.bdc.bep.tag", attributeNodes = {@NamedAttributeNode(value = DeviceEntity.FIELD_GROUP), @NamedAttributeNode(value = DeviceEntity.FIELD_BOUND_DEVICE_CREDENTIAL), @NamedAttributeNode(value = DeviceEntity.FIELD_BOUND_ENABLE_PASSWORD), @NamedAttributeNode(value = DeviceEntity.FIELD_BOUND_CONFIGURE_PASSWORD),
		@NamedAttributeNode(value = DeviceEntity.FIELD_TAGS)}), @NamedEntityGraph(name = "Device.group.sch.bdc.bep", attributeNodes = {@NamedAttributeNode(value = DeviceEntity.FIELD_GROUP), @NamedAttributeNode(value = DeviceEntity.FIELD_SCHEDULE), @NamedAttributeNode(value = DeviceEntity.FIELD_DEVICE_CONNECTIONS), @NamedAttributeNode(value = DeviceEntity.FIELD_BOUND_DEVICE_CREDENTIAL), @NamedAttributeNode(value = DeviceEntity.FIELD_BOUND_ENABLE_PASSWORD), @NamedAttributeNode(value = DeviceEntity.FIELD_BOUND_CONFIGURE_PASSWORD),}), @NamedEntityGraph(name = "Device.group.bdc", attributeNodes = {@NamedAttributeNode(value = DeviceEntity.FIELD_GROUP), @NamedAttributeNode(value = DeviceEntity.FIELD_BOUND_DEVICE_CREDENTIAL),}),
		@NamedEntityGraph(name = "Device.group.bep", attributeNodes = {@NamedAttributeNode(value = DeviceEntity.FIELD_GROUP), @NamedAttributeNode(value = DeviceEntity.FIELD_BOUND_ENABLE_PASSWORD), @NamedAttributeNode(value = DeviceEntity.FIELD_BOUND_CONFIGURE_PASSWORD),}),
		@NamedEntityGraph(name = "Device.ZoneBdcBepBcpTags", attributeNodes = {@NamedAttributeNode(value = DeviceEntity.FIELD_ZONE, subgraph = "zone.tag"), @NamedAttributeNode(value = DeviceEntity.FIELD_BOUND_DEVICE_CREDENTIAL), @NamedAttributeNode(value = DeviceEntity.FIELD_BOUND_ENABLE_PASSWORD), @NamedAttributeNode(value = DeviceEntity.FIELD_BOUND_CONFIGURE_PASSWORD), @NamedAttributeNode(value = DeviceEntity.FIELD_TAGS, subgraph = "tag.connector")}, subgraphs = {@NamedSubgraph(name = "tag.connector", attributeNodes = @NamedAttributeNode(value = "connectorConfigGroup")), @NamedSubgraph(name = "zone.remoteCoreData", attributeNodes = @NamedAttributeNode(value = "remoteCoreData")), @NamedSubgraph(name = "zone.netxmsProxyData", attributeNodes = @NamedAttributeNode(value = "netxmsProxyData")), @NamedSubgraph(name = "zone.tag", attributeNodes = @NamedAttributeNode(value = "tags"))}),
		@NamedEntityGraph(name = "Device.ZoneBdcBepBcpTagsConn", attributeNodes = {@NamedAttributeNode(value = DeviceEntity.FIELD_ZONE, subgraph = "zone.tag"), @NamedAttributeNode(value = DeviceEntity.FIELD_BOUND_DEVICE_CREDENTIAL), @NamedAttributeNode(value = DeviceEntity.FIELD_BOUND_ENABLE_PASSWORD), @NamedAttributeNode(value = DeviceEntity.FIELD_BOUND_CONFIGURE_PASSWORD), @NamedAttributeNode(value = DeviceEntity.FIELD_DEVICE_CONNECTIONS), @NamedAttributeNode(value = DeviceEntity.FIELD_TAGS, subgraph = "tag.connector")}, subgraphs = {@NamedSubgraph(name = "tag.connector", attributeNodes = @NamedAttributeNode(value = "connectorConfigGroup")), @NamedSubgraph(name = "zone.remoteCoreData", attributeNodes = @NamedAttributeNode(value = "remoteCoreData")), @NamedSubgraph(name = "zone.netxmsProxyData", attributeNodes = @NamedAttributeNode(value = "netxmsProxyData")), @NamedSubgraph(name = "zone.tag", attributeNodes = @NamedAttributeNode(value = "tags"))}),
		@NamedEntityGraph(name = "Device.ZoneScheduleOwnerBdcBepBcpTagsConn", attributeNodes = {@NamedAttributeNode(value = DeviceEntity.FIELD_ZONE), @NamedAttributeNode(value = DeviceEntity.FIELD_SCHEDULE), @NamedAttributeNode(value = DeviceEntity.FIELD_OWNER), @NamedAttributeNode(value = DeviceEntity.FIELD_BOUND_DEVICE_CREDENTIAL), @NamedAttributeNode(value = DeviceEntity.FIELD_BOUND_ENABLE_PASSWORD), @NamedAttributeNode(value = DeviceEntity.FIELD_BOUND_CONFIGURE_PASSWORD), @NamedAttributeNode(value = DeviceEntity.FIELD_DEVICE_CONNECTIONS), @NamedAttributeNode(value = DeviceEntity.FIELD_TAGS, subgraph = "subgraph.tag")}, subgraphs = {@NamedSubgraph(name = "subgraph.tag", attributeNodes = @NamedAttributeNode(value = "connectorConfigGroup"))})})
@Table(name = "device")
@DynamicUpdate
@SelectBeforeUpdate
public class DeviceEntity extends AbstractEntity {

	private static final long serialVersionUID = 5383072513233545696L;

	// Attribute names as strings. Each must equal the Java field it denotes, because the entity
	// graphs above resolve them by name. Renaming a field without updating its constant leaves the
	// graph pointing at an attribute that does not exist.
	public static final String FIELD_ID = "id";
	public static final String FIELD_CREATE_TIME = "createTime";
	public static final String FIELD_UUID = "uuid";
	public static final String FIELD_REMOTE_UUID = "remoteUuid";
	public static final String FIELD_ADDRESS = "address";
	public static final String FIELD_DESCRIPTION = "description";
	public static final String FIELD_TRACK_DEFAULT_SCHEDULE = "trackDefaultSchedule";
	public static final String FIELD_VENDOR = "vendor";
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_MODEL = "model";
	public static final String FIELD_DEVICE_STATE = "deviceState";
	public static final String FIELD_HAS_ENABLE_MODE = "hasEnableMode";
	public static final String FIELD_HAS_CONFIGURE_MODE = "hasConfigureMode";
	public static final String FIELD_MANAGED = "managed";
	public static final String FIELD_LAST_JOB_STATUS = "lastJobStatus";
	public static final String FIELD_ZONE_NUMBER = "zoneNumber";
	public static final String FIELD_GROUP = "group";
	public static final String FIELD_OWNER = "owner";
	public static final String FIELD_ZONE = "zone";
	public static final String FIELD_SCHEDULE = "schedule";
	public static final String FIELD_BOUND_DEVICE_CREDENTIAL = "boundDeviceCredential";
	public static final String FIELD_BOUND_ENABLE_PASSWORD = "boundEnablePassword";
	public static final String FIELD_BOUND_CONFIGURE_PASSWORD = "boundConfigurePassword";
	public static final String FIELD_DEVICE_CONNECTIONS = "deviceConnections";
	public static final String FIELD_CREDENTIAL_USAGES = "credentialUsages";
	public static final String FIELD_HISTORY_JOBS = "historyJobs";
	public static final String FIELD_BACKUPS = "backups";
	public static final String FIELD_TAGS = "tags";
	public static final String FIELD_PUSH_PRESETS = "pushPresets";


	public static final int ADDRESS_MAX_LENGTH = 255;
	public static final int DESCRIPTION_MAX_LENGTH = 255;

	public static final int DEVICE_VENDOR_MAX_LENGTH = 32;
	public static final int DEVICE_TYPE_MAX_LENGTH = 64;
	public static final int DEVICE_STATE_MAX_LENGTH = 32;

	// Physical column names reused by the @Column and @JoinColumn mappings below, so the mapping
	// and these constants name the same columns.
	public static final String COLUMN_GROUP_ID = "group_id";
	public static final String COLUMN_OWNER_ID = "owner_id";
	public static final String COLUMN_UUID = "uuid";
	public static final String COLUMN_ZONE_NUMBER = "zone_number";


	// The uuid is the only input to equals and hashCode. It must be set before the device is
	// compared or put into a hash-based set, such as a tag's device set. It must not change while
	// the device sits in one, or the set can no longer find it.
	@Column(name = COLUMN_UUID, nullable = false)
	private String uuid;

	@Column(name = "remote_uuid")
	private String remoteUuid;

	@Column(nullable = false)
	private String address;

	@Column
	private String description;

	// Boxed, but non-null in the table. The first constructor sets it true and the schedule
	// constructor sets it false. The no-argument constructor leaves it null until it is set or
	// loaded.
	@Column(name = "track_default_schedule", nullable = false)
	private Boolean trackDefaultSchedule;

	// Stored as the enum constant's name, so renaming a DeviceVendor constant leaves existing rows
	// unreadable. A new instance starts at UNKNOWN, the same value clearInfo restores.
	@Column(nullable = false)
	@Enumerated(EnumType.STRING)
	private DeviceVendor vendor = DeviceVendor.UNKNOWN;

	// Same name-based storage and UNKNOWN default as vendor.
	@Column(nullable = false)
	@Enumerated(EnumType.STRING)
	private DeviceType type = DeviceType.UNKNOWN;

	@Column
	private String model;

	// Stored by name in a column limited to DEVICE_STATE_MAX_LENGTH (32) characters, so a
	// DeviceState constant with a longer name cannot be written. A new instance starts at NONE.
	@Column(name = "device_state", nullable = false, length = DEVICE_STATE_MAX_LENGTH)
	@Enumerated(EnumType.STRING)
	private DeviceState deviceState = DeviceState.NONE;

	// Primitive flags default to false and always hold a value when written.
	@Column(name = "has_enable_mode")
	private boolean hasEnableMode;

	@Column(name = "has_configure_mode")
	private boolean hasConfigureMode;

	// New devices count as managed until setManaged(false) is called.
	@Column(nullable = false)
	private boolean managed = true;

	// Starts at UNKNOWN and is stored by constant name like the other enums.
	@Enumerated(EnumType.STRING)
	@Column(name = "last_job_status", nullable = false)
	private DeviceJobStatus lastJobStatus = DeviceJobStatus.UNKNOWN;

	// Copy of the zone's number kept on the device row. setZone refreshes it, while setZoneNumber
	// changes only this field and can leave it out of step with zone.
	@Column(name = COLUMN_ZONE_NUMBER)
	private String zoneNumber;

	// All to-one links are lazy, so reading them outside an open session fails unless the query
	// fetched them, for example through one of the entity graphs above. group and zone map to
	// non-null columns that the constructors leave unset, so both must be assigned before the
	// device is flushed.
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = COLUMN_GROUP_ID, nullable = false)
	private GroupEntity group;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = COLUMN_OWNER_ID)
	private SystemAccountEntity owner;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "zone_id", nullable = false)
	private ZoneEntity zone;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "schedule_id")
	private ScheduleEntity schedule;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "bound_device_credential_id")
	private DeviceCredentialEntity boundDeviceCredential;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "bound_enable_password_id")
	private CliModeChangePasswordEntity boundEnablePassword;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "bound_configure_password_id")
	private CliModeChangePasswordEntity boundConfigurePassword;

	// These collections are inverse sides (mappedBy), so only the other entity's device reference,
	// or the tag's and push preset's own sets, decide what is stored. Changing just these
	// collections writes nothing. deviceConnections, credentialUsages, historyJobs and tags start
	// empty so the helpers can add at once. backups and pushPresets are null on a new instance
	// until loaded or set.
	@OneToMany(mappedBy = "device")
	private List<DeviceConnectionEntity> deviceConnections = Lists.newArrayList();

	@OneToMany(mappedBy = "device")
	private Set<DeviceCredentialUsageEntity> credentialUsages = Sets.newHashSet();

	@OneToMany(mappedBy = "device")
	private Collection<DeviceHistoryJobEntity> historyJobs = Sets.newHashSet();

	@OneToMany(mappedBy = "device")
	private List<BackupEntity> backups;

	@ManyToMany(mappedBy = "devices")
	private Set<TagEntity> tags = Sets.newHashSet();

	@ManyToMany(mappedBy = "deviceTargets")
	private Set<PushPresetEntity> pushPresets;


	// Creates a device that follows the default schedule: schedule stays null and
	// trackDefaultSchedule is true. uuid, group and zone must still be set before persisting.
	public DeviceEntity(final String address, final String description) {
		this.address = address;
		this.description = description;
		this.trackDefaultSchedule = true;
	}

	// Creates a device bound to the given schedule, so it does not track the default one.
	public DeviceEntity(final String address, final String description, final ScheduleEntity schedule) {
		this.address = address;
		this.description = description;

		this.schedule = schedule;
		this.trackDefaultSchedule = false;
	}

	/**
	 * Sets the zone and copies its number to the device.
	 *
	 * @param zone {@link ZoneEntity}
	 */
	public void setZone(@NonNull ZoneEntity zone) {
		// Lombok's @NonNull makes a null zone throw NullPointerException before any field changes.
		// The number is copied so zoneNumber always matches a zone assigned here; a zone numbered
		// "3" leaves zoneNumber "3".
		this.zone = zone;
		this.zoneNumber = zone.getNumber();
	}

	/**
	 * Adds the connection to the device.
	 *
	 * @param connection new connection
	 */
	public void addConnection(final DeviceConnectionEntity connection) {
		// Both sides are set because DeviceConnectionEntity owns the link (deviceConnections is
		// mappedBy "device"). The connection's setDevice is what gets stored, and the list add
		// keeps this loaded device consistent in memory. Adding the same connection twice lists it
		// twice.
		deviceConnections.add(connection);
		connection.setDevice(this);
	}

	/**
	 * Remove a connection from the device
	 *
	 * @param connection connection to remove from the list
	 */
	public void remove(final DeviceConnectionEntity connection) {
		// Removes the first equal entry and clears the connection's device, which is the stored
		// side. Nothing here deletes the connection; it is only detached from this device.
		deviceConnections.remove(connection);
		connection.setDevice(null);
	}

	/**
	 * Clears device vendor, type and model; vendor and type are set to UNKNOWN, model to null.
	 */
	public void clearInfo() {
		this.vendor = DeviceVendor.UNKNOWN;
		this.type = DeviceType.UNKNOWN;
		this.model = null;
	}

	/**
	 * Adds a tag to the device and vice-versa.
	 *
	 * @param tag new tag
	 */
	public void addTag(TagEntity tag) {
		// The tag side owns the many-to-many (tags is mappedBy "devices"), so tag.add(this) is the
		// change that gets stored, and the local add keeps this side in step. Both sets hash the
		// device by uuid, which must already be set.
		tags.add(tag);
		tag.add(this);
	}

	public boolean isTagged() {
		// Counts only the device's own tags, not the zone tags that retrieveAllTags adds. A null
		// tags set, possible after setTags(null), counts as untagged.
		return Objects.nonNull(tags) && !tags.isEmpty();
	}

	/**
	 * Removes a tag from the device and vice-versa.
	 *
	 * @param tag tag to remove
	 */
	public void removeTag(TagEntity tag) {
		// Mirrors addTag: tag.remove(this) updates the owning side and the local remove keeps this
		// side in step.
		tags.remove(tag);
		tag.remove(this);
	}

	/**
	 * Retrieves the connector config group of the device's tags (including zone tags).
	 *
	 * @return the group, or null if none or more than one tag carries a group
	 */
	public ConnectorConfigGroupEntity getTaggedConnectorConfigGroup() {
		// Holds the first non-null group seen, and a second non-null group returns null at once.
		// For example, tags A (group G) and B (no group) give G, while A (G) and C (H) give null.
		// Two tags that both carry G also give null, since only non-null is checked. No tags, or
		// tags without groups, give null. Because the outcome depends only on how many groups are
		// non-null, the set's iteration order does not change it.
		ConnectorConfigGroupEntity resultGroup = null;
		var allTags = retrieveAllTags();

		for (TagEntity tag : allTags) {
			ConnectorConfigGroupEntity taggedGroup = tag.getConnectorConfigGroup();
			if (resultGroup == null) {
				resultGroup = taggedGroup;
			} else if (taggedGroup != null) {
				return null;
			}
		}

		return resultGroup;
	}

	/**
	 * Retrieves all tags of a device including tags belonging to the device's Zone
	 */
	public Set<TagEntity> retrieveAllTags() {
		// Builds a new set, so callers can change the result without touching either source. A tag
		// on both the device and its zone counts once when TagEntity equality matches them. A null
		// zone throws NullPointerException. The zone's tags must be loaded or reachable through an
		// open session; the Device.ZoneBdcBepBcpTags graphs fetch them.
		var allTags = Sets.<TagEntity>newHashSet();
		allTags.addAll(tags);
		allTags.addAll(this.zone.getTags());

		return allTags;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("Device{");
		sb.append("id='").append(id).append('\'');
		sb.append(", creationTime='").append(createTime).append('\'');
		sb.append(", uuid='").append(uuid).append('\'');
		sb.append(", remote-uuid='").append(remoteUuid).append('\'');
		sb.append(", address='").append(address).append('\'');
		// deviceState must be non-null here, because its toString() is called directly.
		sb.append(", deviceState='").append(deviceState.toString()).append('\'');
		sb.append(", description='").append(description).append('\'');
		sb.append(", vendor=").append(vendor).append('\'');
		sb.append(", type=").append(type).append('\'');
		sb.append(", model='").append(model).append('\'');

		// The zone is appended only when Hibernate reports it initialized, so printing a device
		// does not load the zone.
		if (Objects.nonNull(zone) && Hibernate.isInitialized(this.zone)) {
			sb.append(", zone='").append(zone).append('\'');
		}

		sb.append('}');
		return sb.toString();
	}

	@Override
	public boolean equals(final Object o) {
		// Requires the exact same class, so a Hibernate proxy subclass and a loaded instance
		// compare unequal even with the same uuid. Otherwise devices are equal only when their
		// uuids match. A null uuid on this side throws NullPointerException.
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final DeviceEntity device = (DeviceEntity) o;

		return uuid.equals(device.uuid);
	}

	@Override
	public int hashCode() {
		// Matches equals by hashing uuid alone: Objects.hash(u) is 31 + u.hashCode(), or 31 when
		// uuid is null.
		return Objects.hash(uuid);
	}

	public String getUuid() {
		return this.uuid;
	}

	public String getRemoteUuid() {
		return this.remoteUuid;
	}

	public String getAddress() {
		return this.address;
	}

	public String getDescription() {
		return this.description;
	}

	public Boolean getTrackDefaultSchedule() {
		return this.trackDefaultSchedule;
	}

	public DeviceVendor getVendor() {
		return this.vendor;
	}

	public DeviceType getType() {
		return this.type;
	}

	public String getModel() {
		return this.model;
	}

	public DeviceState getDeviceState() {
		return this.deviceState;
	}

	public boolean isHasEnableMode() {
		return this.hasEnableMode;
	}

	public boolean isHasConfigureMode() {
		return this.hasConfigureMode;
	}

	public boolean isManaged() {
		return this.managed;
	}

	public DeviceJobStatus getLastJobStatus() {
		return this.lastJobStatus;
	}

	public String getZoneNumber() {
		return this.zoneNumber;
	}

	public GroupEntity getGroup() {
		return this.group;
	}

	public SystemAccountEntity getOwner() {
		return this.owner;
	}

	public ZoneEntity getZone() {
		return this.zone;
	}

	public ScheduleEntity getSchedule() {
		return this.schedule;
	}

	public DeviceCredentialEntity getBoundDeviceCredential() {
		return this.boundDeviceCredential;
	}

	public CliModeChangePasswordEntity getBoundEnablePassword() {
		return this.boundEnablePassword;
	}

	public CliModeChangePasswordEntity getBoundConfigurePassword() {
		return this.boundConfigurePassword;
	}

	public List<DeviceConnectionEntity> getDeviceConnections() {
		return this.deviceConnections;
	}

	public Set<DeviceCredentialUsageEntity> getCredentialUsages() {
		return this.credentialUsages;
	}

	public Collection<DeviceHistoryJobEntity> getHistoryJobs() {
		return this.historyJobs;
	}

	public List<BackupEntity> getBackups() {
		return this.backups;
	}

	public Set<TagEntity> getTags() {
		return this.tags;
	}

	public Set<PushPresetEntity> getPushPresets() {
		return this.pushPresets;
	}

	public void setUuid(final String uuid) {
		this.uuid = uuid;
	}

	public void setRemoteUuid(final String remoteUuid) {
		this.remoteUuid = remoteUuid;
	}

	public void setAddress(final String address) {
		this.address = address;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public void setTrackDefaultSchedule(final Boolean trackDefaultSchedule) {
		this.trackDefaultSchedule = trackDefaultSchedule;
	}

	public void setVendor(final DeviceVendor vendor) {
		this.vendor = vendor;
	}

	public void setType(final DeviceType type) {
		this.type = type;
	}

	public void setModel(final String model) {
		this.model = model;
	}

	public void setDeviceState(final DeviceState deviceState) {
		this.deviceState = deviceState;
	}

	public void setHasEnableMode(final boolean hasEnableMode) {
		this.hasEnableMode = hasEnableMode;
	}

	public void setHasConfigureMode(final boolean hasConfigureMode) {
		this.hasConfigureMode = hasConfigureMode;
	}

	public void setManaged(final boolean managed) {
		this.managed = managed;
	}

	public void setLastJobStatus(final DeviceJobStatus lastJobStatus) {
		this.lastJobStatus = lastJobStatus;
	}

	public void setZoneNumber(final String zoneNumber) {
		this.zoneNumber = zoneNumber;
	}

	public void setGroup(final GroupEntity group) {
		this.group = group;
	}

	public void setOwner(final SystemAccountEntity owner) {
		this.owner = owner;
	}

	public void setSchedule(final ScheduleEntity schedule) {
		this.schedule = schedule;
	}

	public void setBoundDeviceCredential(final DeviceCredentialEntity boundDeviceCredential) {
		this.boundDeviceCredential = boundDeviceCredential;
	}

	public void setBoundEnablePassword(final CliModeChangePasswordEntity boundEnablePassword) {
		this.boundEnablePassword = boundEnablePassword;
	}

	public void setBoundConfigurePassword(final CliModeChangePasswordEntity boundConfigurePassword) {
		this.boundConfigurePassword = boundConfigurePassword;
	}

	public void setDeviceConnections(final List<DeviceConnectionEntity> deviceConnections) {
		this.deviceConnections = deviceConnections;
	}

	public void setCredentialUsages(final Set<DeviceCredentialUsageEntity> credentialUsages) {
		this.credentialUsages = credentialUsages;
	}

	public void setHistoryJobs(final Collection<DeviceHistoryJobEntity> historyJobs) {
		this.historyJobs = historyJobs;
	}

	public void setBackups(final List<BackupEntity> backups) {
		this.backups = backups;
	}

	public void setTags(final Set<TagEntity> tags) {
		this.tags = tags;
	}

	public void setPushPresets(final Set<PushPresetEntity> pushPresets) {
		this.pushPresets = pushPresets;
	}

	public DeviceEntity() {
	}
}
