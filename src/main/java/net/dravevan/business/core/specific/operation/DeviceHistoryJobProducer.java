/*
 * Builds a DeviceHistoryJobEntity that records a device's discovery or backup outcome, and sets
 * the device's last job status to match. The result-specific overloads decide success from the
 * result's error fields and turn a failure into error text. Every path ends in the four-argument
 * get, where a null error log means success.
 */
package net.dravevan.business.core.specific.operation;

import java.util.Objects;

import lombok.NonNull;

import net.dravevan.business.core.specific.operation.discovery.DiscoveryErrorPrettyMessageProducer;
import net.dravevan.data.repository.device.JobType;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.device.DeviceHistoryJobEntity;
import net.dravevan.data.schema.device.DeviceJobStatus;

import software.pritanor.core_api.operation.backup.BackupJobResult;
import software.pritanor.core_api.operation.discovery.DiscoveryJobResult;

public class DeviceHistoryJobProducer {
	/**
	 * The private constructor below keeps this the only instance.
	 */
	private static final DeviceHistoryJobProducer INSTANCE = new DeviceHistoryJobProducer();
	private static final String LINE_ENDINGS = "\r\n";

	public static DeviceHistoryJobProducer getInstance() {
		return INSTANCE;
	}

	public DeviceHistoryJobEntity get(@NonNull DeviceEntity device, @NonNull DiscoveryJobResult discoveryJobResult) {
		// Discovery counts as successful only when the device was discovered and there is no
		// runtime error.
		if (discoveryJobResult.isDiscovered() && discoveryJobResult.getRuntimeError() == null) {
			return get(device, JobType.DISCOVERY);
		} else {
			return get(device, JobType.DISCOVERY, DiscoveryErrorPrettyMessageProducer.createDiscoveryErrorMessage(discoveryJobResult));
		}
	}
	
	public DeviceHistoryJobEntity get(@NonNull DeviceEntity device, @NonNull BackupJobResult backupJobResult) {
		// Backup succeeds only when both the structured error and the runtime error are null.
		if (backupJobResult.getError() == null && backupJobResult.getRuntimeError() == null) {
			return get(device, JobType.BACKUP);
		} else {
			return get(device, JobType.BACKUP, createBackupErrorMessage(backupJobResult));
		}
	}

	public DeviceHistoryJobEntity get(@NonNull DeviceEntity device, @NonNull JobType jobType) {
		return get(device, jobType, null);
	}

	/**
	 * Besides building the entity, this changes the passed device's last job status. Info is the
	 * address, a space, then the vendor's toString, so a null vendor throws.
	 */
	public DeviceHistoryJobEntity get(@NonNull DeviceEntity device, @NonNull JobType jobType, String errorLog) {
		DeviceHistoryJobEntity historyJob = new DeviceHistoryJobEntity();
		
		historyJob.setGroup(device.getGroup());
		historyJob.setDevice(device);
		historyJob.setJobType(jobType);
		historyJob.setInfo(device.getAddress() + " " + device.getVendor().toString());
		historyJob.setErrorLog(errorLog);
		historyJob.setSuccessful(Objects.isNull(errorLog));
		device.setLastJobStatus(Objects.nonNull(errorLog) ? DeviceJobStatus.FAILED : DeviceJobStatus.SUCCESSFUL);
		
		return historyJob;
	}
	
	/**
	 * The structured error is preferred. Only when it is null does this fall back to a fixed
	 * support message, CRLF, then the runtime error.
	 */
	private String createBackupErrorMessage(BackupJobResult backupJobResult) {
		if (backupJobResult.getError() != null) {
			return backupJobResult.getError().toString();
		} else {
			return "Internal error - please contact support" + LINE_ENDINGS + backupJobResult.getRuntimeError();
		}
	}

	private DeviceHistoryJobProducer() {
	}
}
