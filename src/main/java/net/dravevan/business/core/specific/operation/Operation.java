/*
 * Declares the contract for an operation that is looked up by a RegistrationKey and tracks string
 * job identifiers within zones. Devices enter through addJob, the operation is driven by start and
 * terminate, and per-zone calls report jobs as rejected, discarded, cancelled, denied, lost,
 * removed or processed. The read methods expose pending work, counters and progress. No behaviour
 * or call order is fixed here; each implementation supplies it.
 */
package net.dravevan.business.core.specific.operation;

import java.util.Map;
import java.util.Set;

import net.dravevan.business.core.common.connection.CoreConnection;
import net.dravevan.business.core.common.register.RegistrationKey;
import net.dravevan.data.DeviceState;
import net.dravevan.data.schema.device.DeviceEntity;

/**
 * Represents various operations that business logic of Dravevan can execute.
 */
public interface Operation {

	/**
	 * Get {@link RegistrationKey} for the {@link Operation} implementation.
	 * 
	 * @return {@link RegistrationKey}
	 */
	RegistrationKey getRegistrationKey();

	void addJob(DeviceEntity device);

	void start();

	boolean terminate();

	void createOrUpdateOperationProgress(String zoneUuid, Set<String> deviceUuids, CoreConnection connection);

	void abandonProgress(String zoneUuid);

	void lostJobs(String zoneUuid, Set<String> jobs);

	boolean rejectJob(String job, String zoneUuid);

	String discardJob(String job);

	boolean cancel(String job, String zoneUuid);

	boolean deny(String job, String zoneUuid);

	void removeJobs(Set<String> jobs, String zoneUuid);

	boolean jobProcessed(String job, String zoneUuid);

	boolean canProcess(String deviceUuid, String zoneUuid);

	/**
	 * Paired with decrementResponseProcessingCounter; each implementation keeps the counter.
	 */
	void incrementResponseProcessingCounter();

	void decrementResponseProcessingCounter();

	Map<String, Set<String>> getUnprocessedJobs();

	int getUnprocessedJobCount();

	Set<String> getZonesWithPendingJobs();

	Map<String, Set<String>> getPendingJobs();

	Set<String> getPendingJobs(String zoneUuid);

	int getDiscardJobsCount();

	int getDeniedJobsCount();

	float getPercentageProgress();

	boolean hasSuccessiveOperation();

	boolean isDeviceRelatedOperation();

	/**
	 * Maps an old device state to the next one, as each implementation decides.
	 */
	DeviceState resolveNextDeviceState(DeviceState oldState);

	void afterTermination();
}
