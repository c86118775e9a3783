/*
 * Serves the versioned JSON API for health, schedules, devices, backups, backup diffs and
 * on-demand discovery and backup jobs, leaving all lookups and changes to PublicRestService. Each
 * handler follows the same path: it normalizes its input (pagination through the shared
 * PaginationNormalizer, attr aliases through parseGraphNodes, id arrays through parseIds), calls
 * the service, and maps service exceptions to HTTP statuses. It then converts the returned
 * entities with the private translate methods and wraps them in EntityResponse or
 * EntityListResponse, adding a Paginator for pages. Device conversion reads lazy associations only
 * when Hibernate reports them initialized, so connections and a schedule appear in a response only
 * if the service returned them loaded.
 */
package net.dravevan._new.infrastructure.rest.v2;

import java.time.Instant;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.Valid;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import net.dravevan._new.infrastructure.rest.v2.data.Credential;
import net.dravevan._new.infrastructure.rest.v2.data.DeviceConnection;
import net.dravevan._new.infrastructure.rest.v2.data.api.ApiError;
import net.dravevan._new.infrastructure.rest.v2.data.api.BackupInfoOutDto;
import net.dravevan._new.infrastructure.rest.v2.data.api.BackupMetadataOutDto;
import net.dravevan._new.infrastructure.rest.v2.data.api.BackupOutDto;
import net.dravevan._new.infrastructure.rest.v2.data.api.CreateBackupRequest;
import net.dravevan._new.infrastructure.rest.v2.data.api.DeviceBackupResult;
import net.dravevan._new.infrastructure.rest.v2.data.api.DeviceDiscoveryResult;
import net.dravevan._new.infrastructure.rest.v2.data.api.DeviceInDto;
import net.dravevan._new.infrastructure.rest.v2.data.api.DeviceOutDto;
import net.dravevan._new.infrastructure.rest.v2.data.api.DeviceWithChangedBackupsOutDto;
import net.dravevan._new.infrastructure.rest.v2.data.api.EntityListResponse;
import net.dravevan._new.infrastructure.rest.v2.data.api.EntityResponse;
import net.dravevan._new.infrastructure.rest.v2.data.api.Health;
import net.dravevan._new.infrastructure.rest.v2.data.api.Paginator;
import net.dravevan._new.infrastructure.rest.v2.data.api.ScheduleOutDto;
import net.dravevan._new.infrastructure.rest.v2.data.api.SuccessResponse;
import net.dravevan._new.infrastructure.rest.v2.data.api.diff.BackupDiffOutDto;
import net.dravevan._new.infrastructure.rest.v2.data.api.diff.DeviceInfoOutDto;
import net.dravevan._new.infrastructure.rest.v2.data.api.diff.LineGroupOutDto;
import net.dravevan._new.infrastructure.rest.v2.data.api.diff.LineOutDto;
import net.dravevan._new.infrastructure.rest.v2.exc.ApiException;
import net.dravevan.business.core.specific.operation.OperationInitInfo;
import net.dravevan.business.diff.legacy.LineGroup;
import net.dravevan.business.diff.legacy.LineGroupType;
import net.dravevan.business.diff.legacy.SimpleLine;
import net.dravevan.dto.DiffResult;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.data.schema.device.DeviceConnectionEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.common.exception.NotFoundException;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.service.pub.PublicRestService;
import net.dravevan.system.state.AbstractState;
import net.dravevan.system.state.states.LicensingOfflineState;
import net.dravevan.system.state.states.OkState;
import net.dravevan.unsorted.ErrorCode;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.hibernate.Hibernate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import software.pritanor.core_api.shared.ConnectorType;
import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

/**
 * Every route here sits under /api/v2 and answers as UTF-8 JSON. A failure surfaces in one of two
 * ways: a returned ResponseEntity with an ApiError body built by notFound or unprocessableEntity,
 * or a thrown ApiException carrying the HTTP status.
 */
@RestController
@RequestMapping(path = "/api/v2", produces = "application/json;charset=UTF-8")
public class RestControllerV2 {

    private static final Logger log = LoggerFactory.getLogger(RestControllerV2.class);

    /**
     * Maps each attribute name understood by the device queries to the spellings a caller may send
     * in the attr parameter. parseGraphNodes turns any matching spelling back into the key, so the
     * service only ever receives the keys.
     */
    private static final MultiValueMap<String, String> DEVICE_GRAPH_ATTR_NODE_MAPPING = new LinkedMultiValueMap<>();

    static {
        // Any of s, sch or schedule in attr requests the device schedule; for example attr=sch
        // yields the single node "schedule".
        DEVICE_GRAPH_ATTR_NODE_MAPPING.add("schedule", "s");
        DEVICE_GRAPH_ATTR_NODE_MAPPING.add("schedule", "sch");
        DEVICE_GRAPH_ATTR_NODE_MAPPING.add("schedule", "schedule");

        // Any of c, conn or connections requests the device connections. Aliases are compared
        // exactly, so "Conn" matches nothing and is dropped.
        DEVICE_GRAPH_ATTR_NODE_MAPPING.add("deviceConnections", "c");
        DEVICE_GRAPH_ATTR_NODE_MAPPING.add("deviceConnections", "conn");
        DEVICE_GRAPH_ATTR_NODE_MAPPING.add("deviceConnections", "connections");
    }


    // ---------------------------------------------------------------------------------------------------------------------------------------------------------- //
    // ATTRIBUTES                                                                                                                                                 //
    // ---------------------------------------------------------------------------------------------------------------------------------------------------------- //

    private final PublicRestService publicRestService;

    /**
     * A single normalizer instance is shared by every paged endpoint of this controller and is
     * applied before the pageable reaches the service.
     */
    private final PaginationNormalizer normalizer = new PaginationNormalizer();

    // ---------------------------------------------------------------------------------------------------------------------------------------------------------- //
    // PUBLIC METHODS                                                                                                                                             //
    // ---------------------------------------------------------------------------------------------------------------------------------------------------------- //

    /**
     * Get Dravevan health status.
     * @return {@link Health} with status 'OK', 'LICENSING_UNREACHABLE' or 'ERROR'
     */
    @GetMapping(path = "/health")
    public EntityResponse<Health> getHealth() {

        log.debug("Getting health status");

        // Health is derived only from the type of the state object the service reports.
        final AbstractState currentState = this.publicRestService.getDravevanState();
        final Health.Status status;

        // OkState maps to OK and LicensingOfflineState to LICENSING_UNREACHABLE. Any other state,
        // including a null one (instanceof is false for null), falls through to ERROR.
        if (currentState instanceof OkState) {
            status = Health.Status.OK;
        } else if (currentState instanceof LicensingOfflineState) {
            status = Health.Status.LICENSING_UNREACHABLE;
        } else {
            status = Health.Status.ERROR;
        }

        log.debug("Returning health status: '{}'", status);

        // The status travels in the body only. The method returns the wrapper directly rather than
        // a ResponseEntity, so even ERROR is delivered with the default 200 status.
        return EntityResponse.<Health>builder()
            .data(new Health(status)).build();
    }

    /**
     * Get schedule by id, if present.
     * @param scheduleId {@link Long} schedule id
     * @return {@link ResponseEntity} with message, if schedule is not found, or with {@link ScheduleOutDto}
     */
    @GetMapping(path = "/schedules/{scheduleId}")
    public ResponseEntity<?> getSchedules(@Valid
                                           @NotNull(message = "Device id must be specified")
                                           @Min(value = 0L, message = "Device id must be a positive digit value")
                                           @PathVariable Long scheduleId) {

        log.debug("Getting schedule '{}'", scheduleId);

        // A null result is the only not-found signal here; no exception is expected from this
        // lookup.
        final ScheduleEntity schedule = this.publicRestService.getSchedule(scheduleId);

        if (schedule == null) {
            log.warn("Schedule not found");
            // Not-found is answered with a 404 ApiError body instead of throwing, so the message
            // includes the requested id, e.g. "Schedule with id 7 not found".
            return this.notFound(String.format("Schedule with id %d not found", scheduleId));
        }

        final ScheduleOutDto scheduleOutDto = this.translate(schedule);
        log.debug("Returning schedule '{}'", scheduleOutDto);

        // A single schedule is wrapped in EntityResponse with no paginator.
        return ResponseEntity.ok(EntityResponse.builder().data(scheduleOutDto).build());
    }

    /**
     * Get all schedules, if present.
     * @param pageable {@link Pageable} configuration
     * @return {@link ResponseEntity} with paged schedules
     */
    @GetMapping(path = "/schedules")
    @Transactional(readOnly = true)
    public ResponseEntity<?> getSchedules(Pageable pageable) {
        log.debug("Getting schedules '{}'", pageable);

        // The normalized pageable replaces the raw one, so both the service query and the
        // Paginator below use the corrected page number and size rather than what the caller sent.
        pageable = this.normalizer.normalize(pageable);

        final Page<ScheduleEntity> schedulePage = this.publicRestService.getSchedules(pageable);
        // The entities are converted inside the read-only transaction declared on this method, so
        // any field translate reads can still be loaded while the session is open.
        final List<ScheduleOutDto> schedules = schedulePage.map(this::translate).getContent();

        log.debug("Returning '{}' schedule(s)", schedules.size());

        // The Paginator takes its total element count from the page, and its page number and size
        // from the normalized request.
        return ResponseEntity.ok(EntityListResponse.builder()
            .data(schedules)
            .paginator(new Paginator(schedulePage.getTotalElements(), pageable.getPageNumber(), pageable.getPageSize()))
            .build()
        );
    }

    /**
     * Get device by id, if present.
     * @param deviceId {@link Long} id of device to get, if found
     * @param attr attributes that will be loaded with
     * @return {@link ResponseEntity} with message, if device is not found, or with {@link DeviceOutDto}
     */
    @GetMapping(path = "/devices/{deviceId}")
    public ResponseEntity<?> getDevices(@Valid @NotNull(message = "Device id must be specified")
                                        @Min(value = 0L, message = "Device id must be a positive digit value")
                                        @PathVariable Long deviceId,
                                        @RequestParam(name = "attr", required = false) String[] attr) {
        log.debug("Getting device by id '{}', attr '{}'", deviceId, attr);

        // Converts the caller's attr aliases into attribute keys before the lookup; for example
        // attr=c&attr=s gives {"deviceConnections", "schedule"}, and an absent attr gives an empty
        // set.
        final Collection<String> attrNodes = this.parseGraphNodes(attr, DEVICE_GRAPH_ATTR_NODE_MAPPING);

        // The attribute keys are passed with the id so the service can decide which associations
        // to load. translate later includes only the ones that arrive initialized.
        final DeviceEntity device = this.publicRestService.getDeviceById(deviceId, attrNodes);

        if (device == null) {
            log.warn("Device not found");
            return this.notFound(String.format("Device with id %d not found", deviceId));
        }

        log.debug("Returning device '{}'", device);

        // Unlike the list endpoints, a single device is wrapped in a ResponseEntity so the
        // not-found branch above can return a 404 from the same method.
        return ResponseEntity.ok(EntityResponse.builder().data(this.translate(device)).build());
    }

    /**
     * Get all devices with optional graph attributes applied.
     * @param attr graph attribute parameter
     * @param pageable configuration
     * @return {@link EntityListResponse} with paged devices
     */
    @GetMapping(path = "/devices")
    public EntityListResponse<DeviceOutDto> getDevices(@RequestParam(name = "attr", required = false) String[] attr, Pageable pageable) {
        log.debug("Getting devices, attr '{}', '{}'", pageable, attr);

        // Normalization happens before the attr parsing and the query so that the Paginator below
        // echoes the values actually used.
        pageable = this.normalizer.normalize(pageable);

        final Collection<String> attrNodes = this.parseGraphNodes(attr, DEVICE_GRAPH_ATTR_NODE_MAPPING);

        final Page<DeviceEntity> page = this.publicRestService.getDevices(attrNodes, pageable);

        // Each device on the page goes through the full device translate, which masks credentials
        // and omits associations that are not initialized.
        final List<DeviceOutDto> devices = page.map(this::translate).getContent();

        log.debug("Returning '{}' device(s)", devices.size());

        // Returned as a plain wrapper, so this endpoint has no not-found case: an empty page is a
        // normal 200 result with an empty data list.
        return EntityListResponse.<DeviceOutDto>builder()
            .data(devices)
            .paginator(new Paginator(page.getTotalElements(), pageable.getPageNumber(), pageable.getPageSize()))
            .build();
    }

    @GetMapping(path = "/devices/findByAddress/{address:.+}")
    public ResponseEntity<?> getDeviceByAddress(@PathVariable String address, @RequestParam(name = "attr", required = false) String[] attr) {
        log.info("Getting device with address '{}'", address);

        final Collection<String> attrNodes = this.parseGraphNodes(attr, DEVICE_GRAPH_ATTR_NODE_MAPPING);

        // Uses the same attr key handling as the id lookup; a null device means no device has that
        // address.
        final DeviceEntity device = this.publicRestService.getDeviceByAddress(address, attrNodes);

        if (device == null) {
            log.warn("Device not found");
            return this.notFound(String.format("Device with address %s not found", address));
        }

        log.info("Returning device '{}'", device);

        return ResponseEntity.ok(EntityResponse.builder().data(this.translate(device)).build());
    }

    /**
     * Finds devices by description and returns a page of them. The .+ pattern keeps dots in the
     * description, and an empty result is a normal empty page rather than a 404.
     */
    @GetMapping(path = "/devices/findByDescription/{description:.+}")
    public EntityListResponse<DeviceOutDto> getDeviceByDescription(@PathVariable String description,
                                                                   @RequestParam(name = "attr", required = false) String[] attr,
                                                                   Pageable pageable) {
        log.info("Getting devices with description '{}'", description);

        pageable = this.normalizer.normalize(pageable);

        final Collection<String> attrNodes = this.parseGraphNodes(attr, DEVICE_GRAPH_ATTR_NODE_MAPPING);

        // The description, attribute keys and normalized pageable all go to the service; how the
        // description is matched is decided there.
        final Page<DeviceEntity> page = this.publicRestService.getDevicesByDescription(description, attrNodes, pageable);

        final List<DeviceOutDto> devices = page.map(this::translate).getContent();

        log.debug("Returning '{}' device(s)", devices.size());

        return EntityListResponse.<DeviceOutDto>builder()
            .data(devices)
            .paginator(new Paginator(page.getTotalElements(), pageable.getPageNumber(), pageable.getPageSize()))
            .build();
    }

    /**
     * Lists devices whose backups changed within a time window given in epoch seconds, each device
     * paired with a short list of its backups.
     */
    @GetMapping(path = "/devices/findByChangedBackup")
    public EntityListResponse<DeviceWithChangedBackupsOutDto> getDevicesWithChangedBackups(@RequestParam(name = "since", required = false, defaultValue = "0") Long since,
                                                                                          @RequestParam(name = "until", required = false, defaultValue = "0") Long until,
                                                                                          Pageable pageable) {
        log.info("Getting devices with changed backups since:'{}'until '{}'", since, until);

        // Missing or non-positive values are defaulted: since falls back to 0, and until falls
        // back to the current epoch second. For example since=0&until=0 covers everything up to
        // now, and since=-5 becomes 0.
        since = (since <= 0) ? 0 : since;
        until = (until <= 0) ? Instant.now().getEpochSecond() : until;

        // The check runs after defaulting. For example since=100&until=50 is rejected with 400,
        // while since=100 with until omitted is accepted, because until becomes now.
        if (until < since) {
            throw new ApiException(HttpStatus.BAD_REQUEST, "'until' must not be less then 'since'");
        }

        pageable = this.normalizer.normalize(pageable);

        // Both bounds are passed already normalized, so the service always receives since >= 0 and
        // until >= since.
        final Page<DeviceEntity> devicePage = this.publicRestService.findDevicesWithChangedBackup(since, until, pageable);

        // Devices are converted by translateDeviceWithBackup rather than the full translate, so no
        // connections, credentials or schedule are included, only identity fields and backup
        // intervals.
        final List<DeviceWithChangedBackupsOutDto> devicesOutDto = devicePage.map(this::translateDeviceWithBackup).getContent();

        log.debug("Returning '{}' device(s)", devicePage.getSize());

        return EntityListResponse.<DeviceWithChangedBackupsOutDto>builder()
            .data(devicesOutDto)
            .paginator(new Paginator(devicePage.getTotalElements(), pageable.getPageNumber(), pageable.getPageSize()))
            .build();
    }

    /**
     * Compares two backups by id and returns their line-by-line differences together with basic
     * information about each backup's device.
     */
    @GetMapping(path = "/backups/diff")
    public ResponseEntity<?> getBackupDiff(@Valid @NotNull(message = "Original backup id must be specified")
                                           @Min(value = 0L, message = "Original backup id must be a positive digit value")
                                           @RequestParam(name = "origId") Long origBackupId,
                                           @Valid @NotNull(message = "Revised backup id must be specified")
                                           @Min(value = 0L, message = "Revised backup id must be a positive digit value")
                                           @RequestParam(name = "revId") Long revisedBackupId) {
        log.debug("Getting backup diff for original backup id '{}', revised backup id '{}'", origBackupId, revisedBackupId);

        final DiffResult diffResult;

        try {
            // Any ServiceException from the diff, whatever its cause, is reported as 404 with the
            // service's message.
            diffResult = this.publicRestService.diff(origBackupId, revisedBackupId);
        } catch (ServiceException e) {
            throw new ApiException(HttpStatus.NOT_FOUND, e.getMessage());
        }

        // The diff result is converted into line groups; see translate(DiffResult) for which lines
        // each group carries.
        final BackupDiffOutDto backupDiffOutDto = this.translate(diffResult);

        log.debug("Returning diff result");

        return ResponseEntity.ok(EntityResponse.builder().data(backupDiffOutDto).build());
    }

    /**
     * Add new device to Dravevan.
     * @param deviceInDto {@link DeviceInDto}
     * @return {@link ResponseEntity} with {@link ApiError} in case of errors, in other case with {@link DeviceOutDto}
     */
    @PostMapping(path = "/devices", consumes = "application/json")
    public ResponseEntity<?> createDevice(@Valid @RequestBody DeviceInDto deviceInDto) throws ApiException {
        log.info("Creating device '{}'", deviceInDto);

        final DeviceEntity newDevice;

        try {
            // The service receives the validated input DTO as is and returns the stored entity,
            // which is then converted for the response.
            newDevice = this.publicRestService.addDevice(deviceInDto);
        } catch (NotFoundException e) {
            log.warn("Failed to create device: '{}'", e.getMessage());
            // The NotFoundException branch comes before the ServiceException one, so a not-found
            // failure is answered with 404.
            throw new ApiException(HttpStatus.NOT_FOUND, e.getMessage());
        } catch (ServiceException e) {
            log.warn("Failed to create device: '{}'", e.getMessage());
            // Among service failures, only the licensing error code is singled out and answered
            // with 503. Every other service error becomes a 422 carrying the service's message.
            if (ErrorCode.LICENSING_UNREACHABLE.equals(e.getErrorCode())) {
                throw new ApiException(HttpStatus.SERVICE_UNAVAILABLE, "Failed to contact licensing server");
            }
            return this.unprocessableEntity(e.getMessage());
        } catch (DataIntegrityViolationException e) {
            // The most specific cause goes only to the log. The client gets a fixed 422 message
            // that reveals nothing about the constraint that failed.
            log.warn("Failed to create device '{}'", e.getMostSpecificCause().getMessage());
            return this.unprocessableEntity("Failed to create device due to data integrity violation");
        } catch (Exception e) {
            log.warn("Failed to create device '{}'", e.toString());
            // Any other exception becomes a 500 whose message is the exception's own message.
            throw new ApiException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage());
        }

        final DeviceOutDto deviceOutDto = this.translate(newDevice);
        log.debug("Returning new device '{}'", deviceOutDto);

        // Success answers 201 with the DeviceOutDto itself as the body, not wrapped in
        // EntityResponse, so clients of this endpoint read the device at the top level.
        return ResponseEntity.status(HttpStatus.CREATED).body(deviceOutDto);
    }

    /**
     * Update device by {@code deviceId}.
     * @param deviceId of device to update
     * @param deviceInDto {@link DeviceInDto}
     * @return {@link ResponseEntity} with {@link ApiError} in case of errors, in other case with updated {@link DeviceOutDto}
     */
    @PatchMapping(path = "/devices/{deviceId}", consumes = "application/json")
    public ResponseEntity<?> updateDevice(@Valid @NotNull(message = "Device id must be specified")
                                          @Min(value = 0L, message = "Device id must be a positive digit value")
                                          @PathVariable Long deviceId,
                                          @Valid @RequestBody DeviceInDto deviceInDto) throws ApiException {
        log.info("Updating device '{}'", deviceInDto);

        // The id from the path overwrites whatever id the body carried, so the path always decides
        // which device is updated.
        deviceInDto.setId(deviceId);

        final DeviceEntity updatedDevice;

        try {
            // Failures map exactly as in createDevice: 404, 503 for licensing, 422 for other
            // service or integrity errors, and 500 for anything else.
            updatedDevice = this.publicRestService.updateDevice(deviceInDto);
        } catch (NotFoundException e) {
            log.warn("Failed to update device: '{}'", e.getMessage());
            throw new ApiException(HttpStatus.NOT_FOUND, e.getMessage());
        } catch (ServiceException e) {
            log.warn("Failed to update device: '{}'", e.getMessage());
            if (ErrorCode.LICENSING_UNREACHABLE.equals(e.getErrorCode())) {
                throw new ApiException(HttpStatus.SERVICE_UNAVAILABLE, "Licensing connection failed");
            }
            return this.unprocessableEntity(e.getMessage());
        } catch (DataIntegrityViolationException e) {
            log.warn("Failed to update device '{}'", e.getMostSpecificCause().getMessage());
            return this.unprocessableEntity("Failed to update device due to data integrity violation");
        } catch (Exception e) {
            log.warn("Failed to update device", e);
            throw new ApiException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage());
        }

        final DeviceOutDto deviceOutDto = this.translate(updatedDevice);
        log.debug("Returning updated device '{}'", deviceOutDto);

        // Success answers 200 with the bare DeviceOutDto, matching createDevice's unwrapped body.
        return ResponseEntity.ok(deviceOutDto);
    }

    /**
     * Delete device with given {@code deviceId}.
     * @param deviceId of device to delete
     * @return {@link ResponseEntity} with {@link ApiError} in case of errors, in other case with {@link SuccessResponse}
     */
    @DeleteMapping(path = "/devices/{deviceId}")
    public ResponseEntity<?> deleteDevice(@Valid @NotNull(message = "Device id must be specified")
                                          @Min(value = 0L, message = "Device id must be a positive digit value")
                                          @PathVariable Long deviceId) throws ApiException {
        log.info("Deleting device '{}'", deviceId);

        try {
            // Deletion returns nothing; success is inferred solely from the absence of an
            // exception.
            this.publicRestService.deleteDevice(deviceId);
        } catch (NotFoundException e) {
            log.warn("Failed to delete device: '{}'", e.getMessage());
            throw new ApiException(HttpStatus.NOT_FOUND, e.getMessage());
        } catch (ServiceException e) {
            log.warn("Failed to delete device: '{}'", e.getMessage());
            // A licensing failure becomes 503, and other service errors become 422. There is no
            // data-integrity branch here, so such errors reach the generic 500 handler.
            if (ErrorCode.LICENSING_UNREACHABLE.equals(e.getErrorCode())) {
                throw new ApiException(HttpStatus.SERVICE_UNAVAILABLE, "Licensing connection failed");
            }
            return this.unprocessableEntity(e.getMessage());
        } catch (Exception e) {
            log.warn("Failed to delete device", e);
            throw new ApiException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage());
        }

        log.debug("Device has been deleted");

        // The body is a SuccessResponse wrapped in EntityResponse instead of the deleted device.
        return ResponseEntity.ok(EntityResponse.builder().data(new SuccessResponse()).build());
    }

    /**
     * Get all backups for device, if they exist.
     * @param deviceId {@link Long} device id
     * @param pageable {@link Pageable} configuration
     * @return {@link ResponseEntity} with message, if device is not found, or with {@link EntityListResponse} of {@link BackupOutDto}
     */
    @GetMapping(path = "/devices/{deviceId}/backups")
    public ResponseEntity<?> getAllDeviceBackups(@Valid @NotNull(message = "Device id must be specified")
                                                 @Min(value = 0L, message = "Device id must be a positive digit value")
                                                 @PathVariable Long deviceId,
                                                 Pageable pageable) {

        log.debug("Getting backups for device with id '{}', '{}'", deviceId, pageable);

        pageable = this.normalizer.normalize(pageable);

        final Page<BackupEntity> backupPage;

        try {
            // The service signals an unknown device with NotFoundException, not with an empty
            // page, so a known device with no backups still yields 200 and an empty list.
            backupPage = this.publicRestService.findAllBackupsByDeviceId(deviceId, pageable);
        } catch (NotFoundException e) {
            log.warn("Device not found");
            throw new ApiException(HttpStatus.NOT_FOUND, e.getMessage());
        }

        // Only backup fields are included; device details are omitted because the device is
        // already named in the path.
        final List<BackupOutDto> backups = backupPage.map(this::translate).getContent();

        log.debug("Returning '{}' backup(s)", backups.size());

        return ResponseEntity.ok(EntityListResponse.builder()
            .data(backups)
            .paginator(new Paginator(backupPage.getTotalElements(), pageable.getPageNumber(), pageable.getPageSize()))
            .build()
        );
    }

    /**
     * Get latest backup for device, if it exists.
     * @param deviceId {@link Long} device id
     * @return {@link ResponseEntity} with {@link EntityResponse} of {@link BackupOutDto}, or with empty data if device has no backups
     */
    @GetMapping(path = "devices/{deviceId}/backups/latest")
    public ResponseEntity<?> getDeviceLatestBackup(@Valid @NotNull(message = "Device id must be specified")
                                                   @Min(value = 0L, message = "Device id must be a positive digit value")
                                                   @PathVariable Long deviceId) {
        log.debug("Getting latest backup for device with id '{}'", deviceId);

        final BackupEntity backup;

        try {
            // An unknown device raises NotFoundException, while a known device without backups
            // returns null. The two cases are answered differently below.
            backup = this.publicRestService.findLatestDeviceBackup(deviceId);
        } catch (NotFoundException e) {
            log.warn("Device not found");
            throw new ApiException(HttpStatus.NOT_FOUND, e.getMessage());
        }

        if (backup == null) {
            log.info("Returning empty backup, device has no backups");
            // A device with no backups gets 200 with a null data field, not a 404.
            return ResponseEntity.ok(EntityResponse.builder().data(null).build());
        } else {
            final BackupOutDto backupOutDto = this.translate(backup);

            log.debug("Returning backup '{}'", backupOutDto);

            return ResponseEntity.ok(EntityResponse.builder().data(backupOutDto).build());
        }
    }

    /**
     * Return latest backups for device ids if present in Dravevan.
     * @param ids array of device ids which to get
     * @param pageable {@link Pageable} data
     * @return {@link ResponseEntity} with paged {@link BackupMetadataOutDto}
     */
    @GetMapping(path = "/devices/backups/latest")
    public ResponseEntity<?> getDevicesLatestBackups(@RequestParam(name = "id", required = false) Long[] ids, Pageable pageable) {
        log.debug("Getting latest backups for device ids '{}', '{}'", (ids == null) ? "ALL" : ArrayUtils.toString(ids), pageable);

        pageable = this.normalizer.normalize(pageable);

        final Page<BackupEntity> backupPage;

        // A null or empty id array means every device's latest backup is requested. Any supplied
        // ids switch to the filtered query.
        if (ArrayUtils.isNotEmpty(ids)) {
            // The ids are cleaned first; for example [3, -1, 3, null] becomes {3}.
            final Collection<Long> requestedDeviceIds = parseIds(ids);

            try {
                backupPage = this.publicRestService.findLatestDevicesBackups(requestedDeviceIds, pageable);
            } catch (NotFoundException e) {
                log.warn("Some of devices not found. '{}'", e.getMessage());
                // If any requested device is missing, the whole request becomes a 404 carrying the
                // service's message, with no partial page.
                return this.notFound(e.getMessage());
            }
        } else {
            backupPage = this.publicRestService.findLatestDevicesBackups(pageable);
        }

        log.debug("Returning '{}' backup(s)", backupPage.getNumberOfElements());

        // Each backup is converted with translateWithMetadata so the response says which device
        // and address it belongs to.
        return ResponseEntity.ok(EntityListResponse.builder()
            .data(backupPage.map(this::translateWithMetadata).getContent())
            .paginator(new Paginator(backupPage.getTotalElements(), pageable.getPageNumber(), pageable.getPageSize()))
            .build()
        );
    }

    /**
     * Starts discovery for the given device ids and answers 202 with counts of accepted, refused
     * and unmanaged devices.
     */
    @PatchMapping("/jobs/discovery")
    public ResponseEntity<?> runDiscovery(@RequestParam(name = "id", required = false) Long[] ids) throws ApiException {
        log.info("Running discovery on device '{}'", ArrayUtils.toString(ids));

        final OperationInitInfo info;

        try {
            // A null or empty id array is passed on as an empty collection; negative and null ids
            // are dropped before the service sees them.
            info = this.publicRestService.discoverNow(parseIds(ids));
        } catch (NotFoundException e) {
            log.warn("Some of devices not found. '{}'", e.getMessage());
            return this.notFound(e.getMessage());
        } catch (ServiceException e) {
            log.warn("Failed top run discovery: '{}'", e.getMessage());
            // A service failure is thrown as 422 here, unlike the device CRUD methods, which check
            // for the licensing code.
            throw new ApiException(HttpStatus.UNPROCESSABLE_ENTITY, e.getMessage());
        }

        log.debug("Discovery request submitted '{}'", info);

        // accepted and refused are copied from the init info, while unManaged is reduced to the
        // size of the unmanaged collection, so clients get a count but not the ids.
        return ResponseEntity.status(HttpStatus.ACCEPTED).body(
            EntityResponse.builder().data(
                DeviceDiscoveryResult.builder()
                    .accepted(info.getSentCount())
                    .refused(info.getRefused())
                    .unManaged(info.getUnManaged().size())
                    .build()
            ).build()
        );
    }

    /**
     * Runs discovery on un-discovered devices.
     * @return {@link DeviceDiscoveryResult}
     */
    @PatchMapping(path = "/jobs/discovery/undiscovered")
    public ResponseEntity<?> runDiscoveryOnUndiscoveredDevices() throws ApiException {
        log.info("Running discovery on un-discovered devices");

        final OperationInitInfo info;

        try {
            // The service takes no ids here; the devices to use are chosen inside
            // discoverUnDiscovered.
            info = this.publicRestService.discoverUnDiscovered();
        } catch (ServiceException e) {
            log.warn("Failed top run discovery: '{}'", e.getMessage());
            throw new ApiException(HttpStatus.UNPROCESSABLE_ENTITY, e.getMessage());
        }

        log.debug("Discovery request submitted '{}'", info);

        return ResponseEntity.status(HttpStatus.ACCEPTED)
            .body(EntityResponse.builder()
                .data(DeviceDiscoveryResult.builder()
                    .accepted(info.getSentCount())
                    .refused(info.getRefused())
                    .unManaged(info.getUnManaged().size())
                    .build())
                .build()
            );
    }

    /**
     * Starts a backup job for the given device ids and answers 202 with the same counters as
     * discovery plus sentForDiscovery.
     */
    @PatchMapping("/jobs/backup")
    public ResponseEntity<?> runBackup(@RequestParam(name = "id", required = false) Long[] ids) throws ApiException {
        log.info("Running backup on device '{}'", ArrayUtils.toString(ids));

        final OperationInitInfo backupOperationInitInfo;

        try {
            // Ids are cleaned by parseIds exactly as for discovery, so null entries, negative
            // values and duplicates never reach backupNow.
            backupOperationInitInfo = this.publicRestService.backupNow(parseIds(ids));
        } catch (NotFoundException e) {
            log.warn("Some of devices not found. '{}'", e.getMessage());
            return this.notFound(e.getMessage());
        } catch (ServiceException e) {
            log.warn("Failed top run backup: '{}'", e.getMessage());
            throw new ApiException(HttpStatus.UNPROCESSABLE_ENTITY, e.getMessage());
        }

        log.debug("Backup request submitted '{}'", backupOperationInitInfo);

        // sentForDiscovery is fixed at 0 by this endpoint rather than taken from the init info.
        return ResponseEntity.status(HttpStatus.ACCEPTED).body(
            EntityResponse.builder().data(
                DeviceBackupResult.builder()
                    .accepted(backupOperationInitInfo.getSentCount())
                    .refused(backupOperationInitInfo.getRefused())
                    .unManaged(backupOperationInitInfo.getUnManaged().size())
                    .sentForDiscovery(0)
                    .build()
            ).build()
        );
    }

    /**
     * Upload backup for device with given {@code deviceId}.
     * @param deviceId of {@link DeviceEntity}
     * @param dto {@link CreateBackupRequest}
     * @return {@link ResponseEntity} with {@link ApiError} in case of errors, in other case with {@link SuccessResponse}
     */
    @PostMapping(path = "/devices/{deviceId}/backups", consumes = "application/json")
    public ResponseEntity<?> createBackup(@Valid
                                          @Min(value = 0L, message = "Device id must be a positive digit value")
                                          @PathVariable Long deviceId,
                                          @Valid @RequestBody CreateBackupRequest dto) throws ApiException {
        log.info("Uploading backup for device '{}'", deviceId);

        // The device id from the path is written into the request body DTO, overriding any id the
        // client put there.
        dto.setDeviceId(deviceId);

        try {
            // Only ServiceException is caught; whatever the cause, it is answered with 404 and the
            // service's message.
            this.publicRestService.createBackup(dto);
        } catch (ServiceException e) {
            log.warn("Failed to upload backup", e);
            throw new ApiException(HttpStatus.NOT_FOUND, e.getMessage());
        }

        // A successful upload returns a SuccessResponse rather than the created backup.
        return ResponseEntity.ok(EntityResponse.builder().data(new SuccessResponse()).build());
    }

    // ---------------------------------------------------------------------------------------------------------------------------------------------------------- //
    // PRIVATE METHODS                                                                                                                                            //
    // ---------------------------------------------------------------------------------------------------------------------------------------------------------- //

    private ResponseEntity<ApiError> notFound(final String message) {
        // Builds a 404 response whose ApiError body repeats the same status, so status line and
        // body always agree.
        return ResponseEntity.status(HttpStatus.NOT_FOUND).body(new ApiError(HttpStatus.NOT_FOUND, message));
    }

    /**
     * Builds a 422 response with the same status in the ApiError body; the create, update and
     * delete handlers return it for rejected input.
     */
    private ResponseEntity<ApiError> unprocessableEntity(final String message) {
        return ResponseEntity.status(HttpStatus.UNPROCESSABLE_ENTITY).body(new ApiError(HttpStatus.UNPROCESSABLE_ENTITY, message));
    }

    /**
     * Filter given original array and extract all non-null and at least 0 value elements.
     * @param ids array of {@link Long}
     * @return {@link Collection} of original values without duplicates and negative values
     */
    private static Collection<Long> parseIds(final Long[] ids) {

        // A null or zero-length array gives an empty list, so callers never receive null.
        if (ArrayUtils.isEmpty(ids)) {
            return Collections.emptyList();
        }

        // Nulls are removed before the comparison, because unboxing a null for id >= 0 would
        // throw. Zero is kept. Collecting into a set removes duplicates and does not keep the
        // input order.
        return Arrays.stream(ids)
            .filter(Objects::nonNull)
            .filter(id -> id >= 0)
            .collect(Collectors.toSet());
    }

    /**
     * Extract graph attribute nodes from request.
     * @param nodes {@link String} array of nodes parsed from request URL
     * @param allowedAttributeMapping {@link MultiValueMap} of collected attributes and their name variants allowed in request
     * @return {@link Collection} of collected allowed nodes from request parameter, to be applied as graph attributes
     */
    private Collection<String> parseGraphNodes(final String[] nodes,
            final MultiValueMap<String, String> allowedAttributeMapping) {

        final Collection<String> graphNodes;

        // No attr parameter means no extra attributes, returned as an empty set.
        if (Objects.isNull(nodes) || nodes.length == 0) {
            graphNodes = Collections.emptySet();
        } else {
            final List<String> rawNodeList = Arrays.asList(nodes);
            // The +1 in the capacity is only a sizing hint; the set can never hold more entries
            // than the mapping has keys.
            final Set<String> matchedNodeSet = new HashSet<>(rawNodeList.size() + 1);

            // The mapping is walked instead of the request values, so each canonical key is added
            // at most once however many of its aliases appear, and unknown values are silently
            // ignored.
            allowedAttributeMapping.forEach(
                (graphAttributeName, attrNameVariantList) -> {
                    // Matching uses equality against each alias list. For example, ["c",
                    // "connections"] adds "deviceConnections" once, and ["foo"] adds nothing,
                    // leaving an empty result.
                    if (CollectionUtils.containsAny(rawNodeList, attrNameVariantList)) {
                        matchedNodeSet.add(graphAttributeName);
                    }
                }
            );

            // The result is wrapped read-only so the service cannot change the collection it
            // receives.
            graphNodes = Collections.unmodifiableCollection(matchedNodeSet);
        }

        return graphNodes;
    }

    /**
     * Translate {@link ScheduleEntity} to {@link ScheduleOutDto}.
     * @param schedule {@link ScheduleEntity}
     * @return {@link ScheduleOutDto}
     */
    private ScheduleOutDto translate(final ScheduleEntity schedule) {
        log.debug("Converting '{}'", schedule);
        // All four schedule fields are copied as they are, with no null handling; this is shared
        // by the schedule endpoints and the embedded device schedule.
        return ScheduleOutDto.builder()
            .id(schedule.getId())
            .createTime(schedule.getCreateTime())
            .cronExpression(schedule.getCronExpression())
            .name(schedule.getName()).build();
    }

    /**
     * Translate {@link DeviceEntity} to {@link DeviceOutDto}.
     * @param device {@link DeviceEntity}
     * @return {@link DeviceOutDto}
     */
    private DeviceOutDto translate(final DeviceEntity device) {

        log.debug("Converting '{}'", device);

        // The scalar device fields are copied first. Connections, vendor, type and schedule are
        // added afterwards only when their conditions hold.
        final DeviceOutDto.DeviceOutDtoBuilder devBuilder = DeviceOutDto.builder()
            .id(device.getId())
            .createTime(device.getCreateTime())
            .address(device.getAddress())
            .description(device.getDescription())
            .model(device.getModel())
            .lastJobStatus(device.getLastJobStatus());

        // The collection must be non-null, already loaded (Hibernate.isInitialized is false for an
        // unloaded lazy collection, so reading it is skipped rather than triggering a load) and
        // non-empty before any connection is output.
        if (
            Objects.nonNull(device.getDeviceConnections())
                && Hibernate.isInitialized(device.getDeviceConnections())
                && !device.getDeviceConnections().isEmpty()
        ) {
            log.debug("Converting '{}' connection(s)", device.getDeviceConnections().size());

            // Keyed by connector type so that all connections of one type end up in a single
            // output connection.
            final Map<ConnectorType, DeviceConnection.DeviceConnectionBuilder> connectorBuilderMapping = new HashMap<>();

            // one connector type can have more credentials defined, they are collected into one connection
            for (final DeviceConnectionEntity deviceConnection : device.getDeviceConnections()) {

                log.debug("Converting '{}'", deviceConnection);

                // The builder for this connection's connector type is fetched; a null result means
                // this is the first connection of that type.
                DeviceConnection.DeviceConnectionBuilder connectorBuilder = connectorBuilderMapping.get(deviceConnection.getConnectorConfig().getType());

                if (Objects.isNull(connectorBuilder)) {
                    // The first connection of a type fixes the type string and port for the merged
                    // entry; ports of later connections of the same type are ignored.
                    connectorBuilder = DeviceConnection.builder()
                        .type(deviceConnection.getConnectorConfig().getType().toString())
                        .port(deviceConnection.getPort().getPort());

                    // The enable password is read only if present and loaded, and likewise only
                    // from the first connection of the type.
                    if (Objects.nonNull(deviceConnection.getEnablePassword()) && Hibernate.isInitialized(deviceConnection.getEnablePassword())) {
                        connectorBuilder.enablePassword(maskIfNotNull(deviceConnection.getEnablePassword().getPassword()));
                    }

                    connectorBuilderMapping.put(deviceConnection.getConnectorConfig().getType(), connectorBuilder);
                }

                // Every connection contributes one credential, with password and SSH key masked.
                // For example, two SSH connections with credentials A and B plus one Telnet
                // connection yield two output connections, the SSH one holding both credentials.
                connectorBuilder.credential(Credential.builder()
                    .id(deviceConnection.getDeviceCredential().getId())
                    .username(deviceConnection.getDeviceCredential().getUsername())
                    .password(maskIfNotNull(deviceConnection.getDeviceCredential().getPassword()))
                    .sshKey(maskIfNotNull(deviceConnection.getDeviceCredential().getSshKey()))
                    .description(deviceConnection.getDeviceCredential().getDescription())
                    .build()
                );
            }

            // Values come from a HashMap, so the order of connections in the output is not
            // defined.
            for (final DeviceConnection.DeviceConnectionBuilder connectorBuilder : connectorBuilderMapping.values()) {
                devBuilder.connection(connectorBuilder.build());
            }
        }

        // An UNKNOWN vendor is output as null, just like a missing vendor; the same rule is
        // repeated in the other device converters.
        if (Objects.nonNull(device.getVendor())) {
            devBuilder.vendor(
                device.getVendor().equals(DeviceVendor.UNKNOWN) ? null : device.getVendor().toString()
            );
        }

        if (Objects.nonNull(device.getType())) {
            devBuilder.type(
                device.getType().equals(DeviceType.UNKNOWN) ? null : device.getType().toString()
            );
        }

        // schedule is translated only if it is already loaded
        if (Objects.nonNull(device.getSchedule()) && Hibernate.isInitialized(device.getSchedule())) {
            // The nested schedule goes through the same schedule translate as the schedule
            // endpoints.
            devBuilder.schedule(this.translate(device.getSchedule()));
        }

        return devBuilder.build();
    }

    /**
     * Replaces a secret with one asterisk per character, so the client sees only whether a value
     * exists and its length.
     */
    private String maskIfNotNull(final String clearText) {

        if (clearText == null) {
            return null;
        }

        // For example "secret" becomes "******"; an empty string stays empty and null stays null.
        return StringUtils.repeat("*", clearText.length());
    }

    /**
     * Translate {@link BackupEntity} to {@link BackupOutDto}.
     * @param backup {@link BackupEntity}
     * @return {@link BackupOutDto}
     */
    private BackupOutDto translate(final BackupEntity backup) {
        log.debug("Converting '{}'", backup);
        // The backup's create time becomes validSince and its last valid time validUntil. The type
        // is output by its toString, so the backup must have a non-null type.
        return BackupOutDto.builder()
            .id(backup.getId())
            .validSince(backup.getCreateTime())
            .validUntil(backup.getLastValidTime())
            .type(backup.getType().toString())
            .bytes(backup.getBytesBackup())
            .build();
    }

    /**
     * Wraps the plain backup translation with the owning device's id and address, which the
     * multi-device latest-backups endpoint needs to tell results apart.
     */
    private BackupMetadataOutDto translateWithMetadata(final BackupEntity backup) {
        final BackupOutDto bod = this.translate(backup);

        return BackupMetadataOutDto.builder()
            .deviceId(backup.getDevice().getId())
            .address(backup.getDevice().getAddress())
            .backup(bod)
            .build();
    }

    /**
     * Builds the reduced device view for the changed-backup search: identity and status fields
     * plus only the id and validity interval of each backup.
     */
    private DeviceWithChangedBackupsOutDto translateDeviceWithBackup(final DeviceEntity device) {
        final DeviceWithChangedBackupsOutDto.DeviceWithChangedBackupsOutDtoBuilder builder = DeviceWithChangedBackupsOutDto.builder();

        builder.id(device.getId())
            .createTime(device.getCreateTime())
            .address(device.getAddress())
            .description(device.getDescription())
            .model(device.getModel())
            .lastJobStatus(device.getLastJobStatus());

        // Vendor and type follow the same UNKNOWN-to-null rule as the full device translation.
        if (Objects.nonNull(device.getVendor())) {
            builder.vendor(
                device.getVendor().equals(DeviceVendor.UNKNOWN) ? null : device.getVendor().toString()
            );
        }

        if (Objects.nonNull(device.getType())) {
            builder.type(
                device.getType().equals(DeviceType.UNKNOWN) ? null : device.getType().toString()
            );
        }

        // Every backup on the device is added, with no initialization check, so the list contains
        // whatever backups the service attached to each returned device.
        device.getBackups().forEach(
            backup -> builder.backup(
                BackupInfoOutDto.builder()
                    .id(backup.getId())
                    .validSince(backup.getCreateTime())
                    .validUntil(backup.getLastValidTime())
                    .build()
            )
        );

        return builder.build();
    }

    /**
     * Converts a diff into the original and revised devices' summaries plus one output group per
     * diff line group, preserving the group order.
     */
    private BackupDiffOutDto translate(final DiffResult diffResult) {
        final BackupDiffOutDto.BackupDiffOutDtoBuilder builder = BackupDiffOutDto.builder();

        // Both devices use the reduced translateDevice, so the diff response never contains
        // connections or credentials.
        builder.origDeviceInfo(translateDevice(diffResult.getOrigDevice()))
            .revDeviceInfo(translateDevice(diffResult.getRevDevice()));

        for (final LineGroup lg : diffResult.getDiffResult().getLineGroups()) {
            final LineGroupOutDto.LineGroupOutDtoBuilder lgBuilder = LineGroupOutDto.builder();

            // The group type is passed through unchanged, so clients see the same type values the
            // diff produces.
            lgBuilder.type(lg.getType());

            // inserted groups have no original lines
            if (!LineGroupType.INSERTED.equals(lg.getType())) {
                // Only INSERTED groups skip this loop; any other type contributes its original
                // lines, each with its line number and text.
                for (final SimpleLine line : lg.getOriginalLines()) {
                    lgBuilder.originalLine(LineOutDto.builder().number(line.getNumber()).text(line.getText()).build());
                }
            }
            // deleted groups have no revised lines
            if (!LineGroupType.DELETED.equals(lg.getType())) {
                // Only DELETED groups skip this loop, so a group of any other type carries both
                // original and revised lines.
                for (final SimpleLine line : lg.getRevisedLines()) {
                    lgBuilder.revisedLine(LineOutDto.builder().number(line.getNumber()).text(line.getText()).build());
                }
            }

            builder.lineGroup(lgBuilder.build());
        }

        return builder.build();
    }

    /**
     * Produces the minimal device summary used inside a diff: scalar fields only, with no
     * associations read, so it works even when nothing lazy was loaded.
     */
    private DeviceInfoOutDto translateDevice(final DeviceEntity device) {
        log.debug("Converting '{}'", device);

        final DeviceInfoOutDto.DeviceInfoOutDtoBuilder builder = DeviceInfoOutDto.builder();

        builder
            .id(device.getId())
            .createTime(device.getCreateTime())
            .address(device.getAddress())
            .description(device.getDescription())
            .model(device.getModel())
            .lastJobStatus(device.getLastJobStatus());

        if (Objects.nonNull(device.getVendor())) {
            builder.vendor(
                device.getVendor().equals(DeviceVendor.UNKNOWN) ? null : device.getVendor().toString()
            );
        }

        if (Objects.nonNull(device.getType())) {
            builder.type(
                device.getType().equals(DeviceType.UNKNOWN) ? null : device.getType().toString()
            );
        }

        return builder.build();
    }

    /**
     * The single constructor receives the service, so Spring can inject it without an explicit
     * autowiring annotation.
     */
    public RestControllerV2(final PublicRestService publicRestService) {
        this.publicRestService = publicRestService;
    }

}
