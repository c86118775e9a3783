/*
 * Serves the REST-facing service contract by delegating device, backup, schedule and diff calls to
 * three private services, and answers state and API token queries itself through the state
 * manager, token module and token repository. Most methods add only a transaction declaration and
 * pass their arguments through unchanged, so their results and exceptions are those of the
 * delegate. The six collaborators are final and set once at construction, and the class holds no
 * other state, so its methods can be called in any order.
 */
package net.dravevan.service.pub.rest;

import java.util.Collection;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.infrastructure.rest.v2.data.api.CreateBackupRequest;
import net.dravevan._new.infrastructure.rest.v2.data.api.DeviceInDto;
import net.dravevan.business.core.specific.operation.OperationInitInfo;
import net.dravevan.common.exception.NotFoundException;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.data.repository.system.api.ApiTokenRepository;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.system.ApiTokenEntity;
import net.dravevan.dto.DiffResult;
import net.dravevan.service.priv.PrivateBackupService;
import net.dravevan.service.priv.PrivateDeviceService;
import net.dravevan.service.priv.PrivateScheduleService;
import net.dravevan.service.pub.PublicRestService;
import net.dravevan.system.state.AbstractState;
import net.dravevan.system.state.StateManager;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.token.Token;
import software.pritanor.token.TokenModule;

@Slf4j
@Builder
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public class PublicRestServiceImpl implements PublicRestService {

    @NonNull
    private final PrivateDeviceService privateDeviceService;
    @NonNull
    private final PrivateScheduleService privateScheduleService;
    @NonNull
    private final PrivateBackupService privateBackupService;
    @NonNull
    private final StateManager stateManager;
    @NonNull
    private final TokenModule tokenModule;
    @NonNull
    private final ApiTokenRepository apiTokenRepo;

    /**
     * The transaction rolls back when the device service throws ServiceException, so work done
     * inside it is undone on that failure.
     */
    @Transactional(rollbackFor = ServiceException.class)
    @Override
    public DeviceEntity addDevice(DeviceInDto deviceInDto) throws ServiceException {
        return privateDeviceService.createDevice(deviceInDto);
    }

    @Transactional(readOnly = true)
    @Override
    public Page<DeviceEntity> findDevicesWithChangedBackup(Long from, Long to, Pageable pageable) {
        return privateDeviceService.findDevicesWithChangedBackup(from, to, pageable);
    }

    @Transactional(rollbackFor = ServiceException.class)
    @Override
    public void deleteDevice(Long deviceId) throws ServiceException {
        // Passes null as the second argument of the delegate's deleteDevice; the caller supplies
        // only the ID.
        privateDeviceService.deleteDevice(deviceId, null);
    }

    @Transactional(rollbackFor = ServiceException.class)
    @Override
    public OperationInitInfo backupNow(Collection<Long> deviceIds) throws ServiceException {
        return privateDeviceService.backupNow(deviceIds);
    }

    @Transactional(rollbackFor = ServiceException.class)
    @Override
    public OperationInitInfo discoverUnDiscovered() throws ServiceException {
        return privateDeviceService.discoverUnDiscovered();
    }

    @Transactional(rollbackFor = ServiceException.class)
    @Override
    public OperationInitInfo discoverNow(Collection<Long> deviceIds) throws ServiceException {
        return privateDeviceService.discoverNow(deviceIds);
    }

    @Transactional(rollbackFor = ServiceException.class)
    @Override
    public DeviceEntity updateDevice(DeviceInDto deviceInDto) throws ServiceException {
        // As with delete, the second delegate argument is null here, so the caller supplies only
        // the DTO.
        return privateDeviceService.updateDevice(deviceInDto, null);
    }

    /**
     * Neither this method nor the interface declares a transaction for this lookup, unlike the
     * address and description lookups.
     */
    @Override
    public DeviceEntity getDeviceById(Long deviceId, Collection<String> attributes) {
        return privateDeviceService.getDeviceById(deviceId, attributes);
    }

    @Override
    public Page<DeviceEntity> getDevices(Collection<String> attributes, Pageable pageable) {
        return privateDeviceService.getDevices(attributes, pageable);
    }

    @Transactional(readOnly = true, rollbackFor = ServiceException.class)
    @Override
    public Page<BackupEntity> findAllBackupsByDeviceId(Long deviceId, Pageable pageable) throws NotFoundException {
        return privateDeviceService.findAllBackupsByDeviceId(deviceId, pageable);
    }

    /**
     * Like getDeviceById, declares no transaction; a NotFoundException from the delegate passes
     * through unchanged.
     */
    @Override
    public BackupEntity findLatestDeviceBackup(Long deviceId) throws NotFoundException {
        return privateDeviceService.findLatestDeviceBackup(deviceId);
    }

    @Transactional(readOnly = true)
    @Override
    public Page<BackupEntity> findLatestDevicesBackups(@NonNull Pageable pageable) {
        return privateDeviceService.findLatestDevicesBackups(pageable);
    }

    /**
     * Narrows the unfiltered overload to a collection of device IDs; Lombok null-checks both
     * arguments before delegating.
     */
    @Transactional(readOnly = true)
    @Override
    public Page<BackupEntity> findLatestDevicesBackups(@NonNull Collection<Long> deviceIds, @NonNull Pageable pageable) throws NotFoundException {
        return privateDeviceService.findLatestDevicesBackups(deviceIds, pageable);
    }

    @Transactional(readOnly = true)
    @Override
    public DeviceEntity getDeviceByAddress(String address, Collection<String> attr) {
        return privateDeviceService.getDevice(address, attr);
    }

    @Transactional(readOnly = true)
    @Override
    public Page<DeviceEntity> getDevicesByDescription(String description, Collection<String> attrs, Pageable pageable) {
        return privateDeviceService.getDevicesByDescription(description, attrs, pageable);
    }

    @Transactional(readOnly = true)
    @Override
    public ScheduleEntity getSchedule(Long scheduleId) {
        return privateScheduleService.getSchedule(scheduleId);
    }

    @Transactional(readOnly = true)
    @Override
    public Page<ScheduleEntity> getSchedules(Pageable pageable) {
        return privateScheduleService.getSchedules(pageable);
    }

    /**
     * The backup service is used only for this call; the read-only transaction still rolls back on
     * ServiceException.
     */
    @Transactional(readOnly = true, rollbackFor = ServiceException.class)
    @Override
    public DiffResult diff(Long origBackupId, Long revisedBackupId) throws ServiceException {
        return privateBackupService.diff(origBackupId, revisedBackupId);
    }

    @Override
    public AbstractState getDravevanState() {
        log.debug("Getting Dravevan state");
        // Returns the state the manager ranks highest in precedence, without a transaction.
        return this.stateManager.getHighestPrecedenceState();
    }

    @Override
    public ApiTokenEntity findApiToken(String apiTokenStr) {
        log.debug("Getting API token");
        // Returns null rather than an empty Optional when no entity matches the token string, so
        // callers must null-check the result.
        Optional<ApiTokenEntity> apiToken = this.apiTokenRepo.findByToken(apiTokenStr);
        return apiToken.orElse(null);
    }

    @Override
    public boolean validateApiToken(String tokenString, String tokenToCheckHash) {
        log.debug("Validating API token");
        // Builds a Token from the raw string and the hash to check, and the module's validator
        // decides the boolean result; no repository lookup happens here.
        Token token = this.tokenModule.getTokenFactory().createFrom(tokenString, tokenToCheckHash);
        return this.tokenModule.getValidator().validate(token);
    }

    @Override
    public void createBackup(CreateBackupRequest dto) throws ServiceException {
        // Forwards the request with null as the second delegate argument and declares no
        // transaction, unlike the other write methods.
        this.privateDeviceService.createBackup(dto, null);
    }
}
