/*
 * Immutable request, made with a builder, for a batch of devices to create, with an optional zone
 * id and account id and a schedule choice. The nested Schedule value either tracks the default
 * schedule with id -1 or names a custom id. It compares by both of its fields.
 */
package net.dravevan.business.device;

import java.util.Set;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

@Getter
@Builder
public final class CreateDeviceRequest {

	/**
	 * Lombok makes the constructor, and so build(), throw NullPointerException when this is null.
	 * An empty set is still accepted.
	 */
	@NonNull
	private final Set<NewDevice> newDevices;

	private final Long zoneId;

	private final Long accountId;

	/**
	 * A builder that never calls schedule(...) gets the default schedule rather than null.
	 */
	@Builder.Default
	private final Schedule schedule = Schedule.defaultSchedule();

	@Override
	public String toString() {
		return "CreateDeviceRequest{" + "newDevices=" + newDevices +
				", zoneId=" + zoneId +
				", accountId=" + accountId +
				", schedule=" + schedule +
				'}';
	}

	public static class Schedule {

		private final Long scheduleId;

		private final boolean trackDefaultSchedule;

		/**
		 * Private, so the two factories below are the only ways to pair an id with the tracking
		 * flag.
		 */
		private Schedule(Long scheduleId, boolean trackDefaultSchedule) {
			this.scheduleId = scheduleId;
			this.trackDefaultSchedule = trackDefaultSchedule;
		}

		public static Schedule defaultSchedule() {
			return new Schedule(-1L, true);
		}

		/**
		 * A null id is rejected with NullPointerException, so a custom schedule always has an id
		 * and never tracks the default.
		 */
		public static Schedule custom(@NonNull Long id) {
			return new Schedule(id, false);
		}

		public Long getScheduleId() {
			return scheduleId;
		}

		public boolean isTrackDefaultSchedule() {
			return trackDefaultSchedule;
		}

		@Override
		public String toString() {
			return "CreateDeviceRequest.Schedule(scheduleId=" + this.getScheduleId() + ", trackDefaultSchedule="
					+ this.isTrackDefaultSchedule() + ")";
		}

		@Override
		public boolean equals(final Object o) {
			if (o == this)
				return true;
			if (!(o instanceof CreateDeviceRequest.Schedule))
				return false;
			final CreateDeviceRequest.Schedule other = (CreateDeviceRequest.Schedule) o;
			// A subclass that overrides canEqual can refuse equality here, which keeps equals
			// symmetric.
			if (!other.canEqual((Object) this))
				return false;
			if (this.isTrackDefaultSchedule() !=
					other.isTrackDefaultSchedule())
				return false;
			final Object this$scheduleId = this.getScheduleId();
			final Object other$scheduleId = other.getScheduleId();
			if (this$scheduleId == null ?
					other$scheduleId != null :
					!this$scheduleId.equals(other$scheduleId))
				return false;
			return true;
		}

		protected boolean canEqual(final Object other) {
			return other instanceof CreateDeviceRequest.Schedule;
		}

		@Override
		public int hashCode() {
			final int PRIME = 59;
			int result = 1;
			// For the default schedule, (1*59 + 79)*59 + Long.valueOf(-1).hashCode() = 138*59 + 0
			// = 8142.
			result = result * PRIME + (this.isTrackDefaultSchedule() ? 79 : 97);
			final Object $scheduleId = this.getScheduleId();
			result = result * PRIME + ($scheduleId == null ? 43 : $scheduleId.hashCode());
			return result;
		}
	}
}
