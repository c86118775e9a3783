/*
 * Records the result of preparing an operation: a running requested count, device identifiers
 * grouped by why they were filtered out, and per-zone sets of identifiers that were sent. Callers
 * fill it through incRequested, the add methods and addSent. They read it back as counts,
 * read-only views or a multimap keyed by reason. The reason sets keep insertion order and drop
 * duplicates.
 */
package net.dravevan.business.core.specific.operation;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Lombok setters replace whole fields, so read-only views handed out earlier keep wrapping the old
 * set.
 */
@Setter
@ToString
public class OperationInitInfo {

	/**
	 * An AtomicInteger, so concurrent incRequested calls do not lose increments; a negative
	 * increment lowers the count.
	 */
	private AtomicInteger requested = new AtomicInteger();

	private Set<String> otherJobRunningDevices = Sets.newLinkedHashSet();
	private Set<String> notFoundInDatabaseDevices = Sets.newLinkedHashSet();
	private Set<String> unManagedDevices = Sets.newLinkedHashSet();
	private Set<String> disabledConnectorDevices = Sets.newLinkedHashSet();
	private Set<String> coreNotConnectedDevices = Sets.newLinkedHashSet();
	private Set<String> unDiscoveredDevices = Sets.newLinkedHashSet();
	private Set<String> enableModeNotSupported = Sets.newLinkedHashSet();
	private Set<String> configureModeNotSupported = Sets.newLinkedHashSet();
	private Set<String> devicesMissingVariables = Sets.newLinkedHashSet();

	/**
	 * Keyed by zone identifier. The concurrent map lets addSent merge into an existing entry
	 * through an atomic compute for each key.
	 */
	private Map<String, ZoneInfo> zoneInfoMap = Maps.newConcurrentMap();

	/**
	 * Builds a new multimap on each call, adding reasons in a fixed order and identifiers in set
	 * order. An empty set adds no key, and a device held in two sets appears under both reasons.
	 */
	public MultiValueMap<FilterReason, String> getFilteredJobs() {
		MultiValueMap<FilterReason, String> result = new LinkedMultiValueMap<>();
		otherJobRunningDevices.forEach(uuid -> result.add(FilterReason.OTHER_JOB_RUNNING, uuid));
		notFoundInDatabaseDevices.forEach(uuid -> result.add(FilterReason.NOT_FOUND_IN_DATABASE, uuid));
		unManagedDevices.forEach(uuid -> result.add(FilterReason.UNMANAGED, uuid));
		disabledConnectorDevices.forEach(uuid -> result.add(FilterReason.DISABLED_CONNECTORS, uuid));
		coreNotConnectedDevices.forEach(uuid -> result.add(FilterReason.CORE_NOT_CONNECTED, uuid));
		unDiscoveredDevices.forEach(uuid -> result.add(FilterReason.UNDISCOVERED, uuid));
		enableModeNotSupported.forEach(uuid -> result.add(FilterReason.UNSUPPORTED_ENABLE_MODE, uuid));
		configureModeNotSupported.forEach(uuid -> result.add(FilterReason.UNSUPPORTED_CONFIGURE_MODE, uuid));
		devicesMissingVariables.forEach(uuid -> result.add(FilterReason.VARIABLE_MISSING, uuid));
		return result;
	}

	public void incRequested(int inc) {
		this.requested.addAndGet(inc);
	}

	public int getRequestedCount() {
		return requested.get();
	}

	public void addSent(String zoneUuid, Set<String> uuids) {
		// Creates a ZoneInfo for a new zone or merges into the existing one. For example,
		// addSent("z1", {a,b}) then addSent("z1", {b,c}) leaves z1 with a, b and c, a sent count
		// of 3.
		zoneInfoMap.compute(zoneUuid, (k, v) -> {
			if(v == null) {
				return new ZoneInfo(zoneUuid, uuids);
			}

			return v.addAll(uuids);
		});
	}

	public int getSentCount() {
		// Sums the per-zone sizes, so an identifier sent in two zones counts twice while repeats
		// within one zone count once.
		return zoneInfoMap.values().stream().mapToInt(ZoneInfo::getSentToCoreCount).sum();
	}

	public void addNotFoundInDatabase(@NonNull String uuid) {
		notFoundInDatabaseDevices.add(uuid);
	}

	/**
	 * The unmodifiable view shows later additions made through the matching add method.
	 */
	public Set<String> getNotFoundInDatabase() {
		return Collections.unmodifiableSet(notFoundInDatabaseDevices);
	}

	public void addOtherJobRunning(@NonNull String uuid) {
		otherJobRunningDevices.add(uuid);
	}

	public Set<String> getOtherJobRunning() {
		return Collections.unmodifiableSet(otherJobRunningDevices);
	}

	public void addUnManaged(@NonNull String uuid) {
		unManagedDevices.add(uuid);
	}

	public Set<String> getUnManaged() {
		return Collections.unmodifiableSet(unManagedDevices);
	}

	public void addDisabledConnector(@NonNull String uuid) {
		disabledConnectorDevices.add(uuid);
	}

	public Set<String> getDisabledConnector() {
		return Collections.unmodifiableSet(disabledConnectorDevices);
	}

	public void addCoreNotConnected(@NonNull String uuid) {
		coreNotConnectedDevices.add(uuid);
	}

	public Set<String> getCoreNotConnected() {
		return Collections.unmodifiableSet(coreNotConnectedDevices);
	}

	public void addUndiscovered(@NonNull String uuid) {
		unDiscoveredDevices.add(uuid);
	}

	public Set<String> getUnDiscovered() {
		return Collections.unmodifiableSet(unDiscoveredDevices);
	}

	public void addEnableModeNotSupported(@NonNull String uuid) {
		enableModeNotSupported.add(uuid);
	}

	public Set<String> getEnableModeNotSupported() {
		return Collections.unmodifiableSet(enableModeNotSupported);
	}

	public void addConfigureModeNotSupported(@NonNull String uuid) {
		configureModeNotSupported.add(uuid);
	}

	public Set<String> getConfigureModeNotSupported() {
		return Collections.unmodifiableSet(configureModeNotSupported);
	}

	public void addDeviceMissingVariables(@NonNull String uuid) {
		devicesMissingVariables.add(uuid);
	}

	public Set<String> getDevicesMissingVariables() {
		return Collections.unmodifiableSet(devicesMissingVariables);
	}

	/**
	 * Counts only five of the nine reason sets, leaving out unmanaged, unsupported enable or
	 * configure mode and missing variables. With two not-found devices and one unmanaged device
	 * this returns 2, while getFilteredCount returns 3.
	 */
	public int getRefused() {
		return notFoundInDatabaseDevices.size() + otherJobRunningDevices.size() +
				disabledConnectorDevices.size() + coreNotConnectedDevices.size() + unDiscoveredDevices.size();
	}

	/**
	 * Sums all nine reason sets without removing overlap, so a device listed under two reasons
	 * counts twice.
	 */
	public int getFilteredCount() {
		return notFoundInDatabaseDevices.size() +
				otherJobRunningDevices.size() +
				unManagedDevices.size() +
				disabledConnectorDevices.size() +
				coreNotConnectedDevices.size() +
				unDiscoveredDevices.size() +
				enableModeNotSupported.size() +
				configureModeNotSupported.size() +
				devicesMissingVariables.size();

	}

	/**
	 * Returns the live map rather than a copy, so callers can change the recorded zones.
	 */
	public Map<String, ZoneInfo> getZoneInfoMap() {
		return zoneInfoMap;
	}

	/**
	 * Holds the identifiers sent for one zone, in insertion order and without repeats.
	 */
	public static class ZoneInfo {

		private final String zoneUuid;

		private final Set<String> sentToCore = Sets.newLinkedHashSet();

		public ZoneInfo(String zoneUuid, Set<String> uuids) {
			this.zoneUuid = zoneUuid;

			// Copies the given identifiers into this object's own set, so later changes to the
			// caller's set are not seen.
			this.sentToCore.addAll(uuids);
		}

		public int getSentToCoreCount() {
			return sentToCore.size();
		}

		public ZoneInfo addAll(Set<String> uuids) {
			sentToCore.addAll(uuids);
			// Returning this lets the compute lambda in addSent keep the same instance as the map
			// value.
			return this;
		}

		@Override
		public String toString() {
			return "ZoneInfo{" +
					"zoneUuid='" + zoneUuid + '\'' +
					", sentToCore=" + sentToCore +
					'}';
		}

		public String getZoneUuid() {
			return zoneUuid;
		}

		/**
		 * Returns the mutable set itself, unlike the read-only getters of the outer class.
		 */
		public Set<String> getSentToCore() {
			return sentToCore;
		}
	}
}
