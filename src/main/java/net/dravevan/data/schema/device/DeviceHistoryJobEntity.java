/*
 * Persists one record of a job run against a device: its type, an info text, an optional error
 * log, a success flag, and required links to a group and a device. The FIELD_ constants hold the
 * property names, including id and createTime from the base class, for building queries by name.
 */
package net.dravevan.data.schema.device;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

import net.dravevan.data.repository.device.JobType;
import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.system.GroupEntity;

@Entity
@Table(name = "device_history_job")
public class DeviceHistoryJobEntity extends AbstractEntity {

	private static final long serialVersionUID = 2410053179939612517L;

	public static final String FIELD_ID = "id";
	public static final String FIELD_CREATE_TIME = "createTime";
	public static final String FIELD_JOB_TYPE = "jobType";
	public static final String FIELD_INFO = "info";
	public static final String FIELD_ERROR_LOG = "errorLog";
	public static final String FIELD_SUCCESSFUL = "successful";
	public static final String FIELD_GROUP = "group";
	public static final String FIELD_DEVICE = "device";

	public static final int JOB_TYPE_MAX_LENGTH = 16;

	/**
	 * Stored as the enum constant's name rather than its ordinal, so each JobType name must fit in
	 * JOB_TYPE_MAX_LENGTH characters, and renaming a constant breaks rows already written.
	 */
	@Column(name = "job_type", nullable = false, length = JOB_TYPE_MAX_LENGTH)
	@Enumerated(EnumType.STRING)
	@Getter
	@Setter
	private JobType jobType;

	@Column(nullable = false)
	@Getter
	@Setter
	private String info;

	@Column(name = "error_log")
	@Getter
	@Setter
	private String errorLog;

	@Column(nullable = false)
	@Getter
	@Setter
	private boolean successful;

	/**
	 * Loaded lazily, while device uses the JPA default eager fetch for a many-to-one; both must be
	 * set before persisting since optional is false.
	 */
	@ManyToOne(fetch = FetchType.LAZY, optional = false)
	@Getter
	@Setter
	private GroupEntity group;

	@ManyToOne(optional = false)
	@Getter
	@Setter
	private DeviceEntity device;

	public DeviceHistoryJobEntity() {
	}

	public DeviceHistoryJobEntity(JobType jobType, String info, String errorLog, boolean successful, GroupEntity group, DeviceEntity device) {
		this.jobType = jobType;
		this.info = info;
		this.errorLog = errorLog;
		this.successful = successful;
		this.group = group;
		this.device = device;
	}

	@Override
	public String toString() {
		// Leaves out group and device, so printing an entity does not trigger the lazy group load
		// or walk into the related entities.
		return "DeviceHistoryJobEntity(jobType=" + getJobType() + ", info=" + getInfo() + ", errorLog=" + getErrorLog()
				+ ", successful=" + isSuccessful() + ")";
	}
}
