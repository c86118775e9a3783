/*
 * Manages network scan presets, starts and stops scans, pages stored scan results, and turns
 * selected scan results into devices. Each preset mutation checks the preset, writes it through a
 * repository looked up from the RepositoryProvider, and keeps its schedule registered with
 * InternalNetworkScanService. It then publishes an EntityChangeEvent carrying the acting user.
 * These methods run in transactions that roll back on ServiceException, and their catch blocks
 * wrap any failure in one. Adding results filters out addresses already in the default zone, asks
 * the licensing client to approve the rest, syncs the approved devices and reports created,
 * duplicated and rejected counts.
 */
package net.dravevan.service.priv.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.ExecutorInfo;
import net.dravevan.business.core.ScanTargetsCalculator;
import net.dravevan.business.sync.SyncException;
import net.dravevan.business.sync.device.DeviceSyncRequest;
import net.dravevan.business.sync.device.DeviceSyncResult;
import net.dravevan.business.sync.device.DeviceSyncer;
import net.dravevan.business.sync.device.policy.CreateNonExistingDevicePolicy;
import net.dravevan.common.exception.NotFoundException;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.ui.Tuple;
import net.dravevan.common.utils.DbUtils;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.job.scan.address_result.ScanAddressResultRepository;
import net.dravevan.data.repository.job.scan.preset.ScanPresetRepository;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.data.repository.zone.ZoneRepository;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.job.scan.ScanAddressResult;
import net.dravevan.data.schema.job.scan.ScanPreset;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.dto.NetworkScanOperationState;
import net.dravevan.dto.ScanAddressResultsAdditionResult;
import net.dravevan.service.priv.PrivateNetworkScanService;
import net.dravevan.system.service.impl.InternalNetworkScanService;
import net.dravevan.unsorted.Util;
import net.dravevan.unsorted.event.EntityChangeEvent;
import net.dravevan.unsorted.event.EntityOperation;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.data.domain.Pageable;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.licensesing.api.dravevan.v3.DevicesAdditionRequest;
import software.pritanor.licensesing.api.dravevan.v3.DevicesAdditionResponse;
import software.pritanor.dravevan.licensing.spi.LicensingClient;
import software.pritanor.dravevan.licensing.spi.exception.LicensingException;
import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;

@Slf4j
@Builder
public class PrivateNetworkScanServiceImpl implements PrivateNetworkScanService {

    @NonNull
    private final ApplicationEventPublisher eventPublisher;
    @NonNull
    private final ScanTargetsCalculator scanTargetsCalculator;
    @NonNull
    private final DeviceSyncer devicesSyncer;
    @NonNull
    private final LicensingClient licensingClient;
    @NonNull
    private final InternalNetworkScanService internalNetworkScanService;
    @NonNull
    private final RepositoryProvider repositoryProvider;
    @NonNull
    private final DeviceDatabaseService deviceDatabaseService;
    @NonNull
    private final DeviceMapper deviceMapper;

    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public ScanPreset createScanPreset(@NonNull ScanPreset preset, @NonNull DravevanUser dravevanUser) throws ServiceException {
        // Validation runs before the try block, so this specific message reaches the caller
        // instead of being replaced by the generic message in the catch.
        if (!this.scanTargetsCalculator.validateScanTargets(preset.getSubnets())) {
            log.info("Can't run scan. Configured subnets are invalid");
            throw new ServiceException("Configured subnets are invalid");
        }

        try {
            log.trace("[createScanPreset] Creating network scan preset. " + preset + ". " + dravevanUser);

            // The assert only runs when the JVM has assertions enabled; callers must still pass a
            // preset with no id so save inserts a new row.
            assert preset.getId() == null;

            // Every new preset is attached to the group with the earliest create time.
            preset.setGroup(this.repositoryProvider.lookup(GroupRepository.class).findFirstByOrderByCreateTimeAsc());

            ScanPreset savedConfig = this.repositoryProvider.lookup(ScanPresetRepository.class).save(preset);

            // A schedule is registered with the internal scan service only when one is set; it is
            // registered after the save, so a failure here still rolls the save back.
            if (Objects.nonNull(savedConfig.getSchedule())) {
                this.internalNetworkScanService.addSchedule(savedConfig.getSchedule());
            }

            log.info("[createScanPreset] Network scan preset created. " + savedConfig + ". " + dravevanUser);

            this.eventPublisher.publishEvent(
                    new EntityChangeEvent(EntityOperation.ADD, savedConfig, ScanPreset.class).withUserInfo(dravevanUser)
            );

            return savedConfig;
        } catch (Exception ex) {
            log.warn("[createScanPreset] Failed to create network scan preset. "
                    + preset + ". Reason = " + ex.getMessage() + ". " + dravevanUser);
            throw new ServiceException("Failed to create scan preset. Try again, please.");
        }
    }

    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public ScanPreset updateScanPreset(@NonNull ScanPreset preset, @NonNull DravevanUser dravevanUser) throws ServiceException {
        if (!this.scanTargetsCalculator.validateScanTargets(preset.getSubnets())) {
            log.info("Can't run scan. Configured subnets are invalid");
            throw new ServiceException("Configured subnets are invalid");
        }

        try {
            log.trace("[updateScanPreset] Updating network scan preset. '" + preset + "'. '" + dravevanUser + "'");

            // A null result makes the schedule comparison below throw, and the catch turns that
            // into a ServiceException.
            ScanPreset savedConfig = this.repositoryProvider.lookup(ScanPresetRepository.class).findById(preset.getId());

            if (Util.notEquals(savedConfig.getSchedule(), preset.getSchedule())) {
                // Count equal to 1 means the stored preset, not yet changed, is the only user of
                // its old schedule, so the schedule is dropped. Example: if presets A and B share
                // schedule S and A moves to T, the count is 2 and S stays registered.
                if (Objects.nonNull(savedConfig.getSchedule()) && this.repositoryProvider.lookup(ScanPresetRepository.class).countAllBySchedule(savedConfig.getSchedule()) == 1) {
                    this.internalNetworkScanService.removeSchedule(savedConfig.getSchedule());
                }

                if (Objects.nonNull(preset.getSchedule())) {
                    this.internalNetworkScanService.addSchedule(preset.getSchedule());
                }
            }

            // The entity hooks are called by hand around save, and onPostLoad runs on the saved
            // instance before it is returned and published.
            preset.onPrePersist();

            ScanPreset updatedConfig = this.repositoryProvider.lookup(ScanPresetRepository.class).save(preset);

            updatedConfig.onPostLoad();

            log.info("[updateScanPreset] Network scan preset updated. " + updatedConfig + ". " + dravevanUser);

            this.eventPublisher.publishEvent(
                    new EntityChangeEvent(EntityOperation.MODIFY, updatedConfig, ScanPreset.class).withUserInfo(dravevanUser)
            );

            return updatedConfig;
        } catch (Exception ex) {
            log.warn("[updateScanPreset] Failed to update network scan preset. '"
                    + preset + "'. Reason = '" + ex.getMessage() + "'. '" + dravevanUser + "'");
            throw new ServiceException("Failed to create scan preset. Try again, please.");
        }
    }

    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public void removeScanPreset(@NonNull ScanPreset preset, @NonNull DravevanUser dravevanUser) throws ServiceException {
        try {
            log.trace("[removeScanPreset] Removing network scan preset. " + preset + ". " + dravevanUser);

            ScanPreset persistentScanPreset = repositoryProvider.lookup(ScanPresetRepository.class).findById(preset.getId());
            // An already deleted preset is ignored: no stop, no schedule change, no event and no
            // error.
            if (persistentScanPreset == null) {
                return;
            }

            // Any running scan for the preset is stopped before its schedule and data are removed.
            this.internalNetworkScanService.stopScan(preset);

            // As in update, the schedule is removed only when this preset is its last user.
            if (Objects.nonNull(preset.getSchedule()) && this.repositoryProvider.lookup(ScanPresetRepository.class).countAllBySchedule(preset.getSchedule()) == 1) {
                this.internalNetworkScanService.removeSchedule(preset.getSchedule());
            }

            // remove scan address results before removing the scan preset
            this.repositoryProvider.lookup(ScanAddressResultRepository.class).deleteByScanPreset(preset);

            this.repositoryProvider.lookup(ScanPresetRepository.class).delete(preset);

            log.info("[removeScanPreset] Network scan preset removed. " + preset + ". " + dravevanUser);

            this.eventPublisher.publishEvent(
                    new EntityChangeEvent(EntityOperation.REMOVE, preset, ScanPreset.class).withUserInfo(dravevanUser)
            );
        } catch (Exception ex) {
            log.warn("[removeScanPreset] Failed to remove network scan preset. " + preset + ". Reason = " + ex.getMessage() + ". " + dravevanUser);
            // Unlike create and update, the original exception message is passed on to the caller.
            throw new ServiceException(ex.getMessage());
        }
    }

    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public ScanPreset cloneScanPreset(@NonNull ScanPreset preset, @NonNull String generatedCloneName, @NonNull DravevanUser dravevanUser) throws ServiceException {
        try {
            ScanPreset scanPreset = this.repositoryProvider.lookup(ScanPresetRepository.class).findById(preset.getId());
            if (Objects.isNull(scanPreset)) {
                log.info("Couldn't clone '" + preset.getName() + "' network scan preset. Config not found.");
                throw new NotFoundException("Network scan preset not found");
            }
            // Id and create time are cleared so save inserts a new row. Last scan time and results
            // are reset so the clone starts with no scan history.
            ScanPreset clone = scanPreset.copy();
            clone.setId(null);
            clone.setCreateTime(null);
            clone.setName(generatedCloneName);
            clone.setLastScanTimestamp(null);
            clone.setScanAddressResults(new HashSet<>());

            ScanPreset savedConfig = this.repositoryProvider.lookup(ScanPresetRepository.class).save(clone);

            log.info("Network scan preset '" + preset.getName() + "' has been cloned. Clone name - '" + generatedCloneName + "'");

            this.eventPublisher.publishEvent(
                    new EntityChangeEvent(EntityOperation.ADD, savedConfig, ScanPreset.class).withUserInfo(dravevanUser)
            );

            return savedConfig;
        } catch (Exception ex) {
            // NotFoundException is rethrown as is, so callers can tell a missing preset apart from
            // other failures, which are wrapped with their cause.
            if (ex instanceof NotFoundException) {
                throw ex;
            }
            log.info("Failed to clone '" + preset.getName() + "' network scan preset. Reason = " + ex.getMessage() + ".");
            throw new ServiceException(ex.getMessage(), ex);
        }
    }

    @Override
    @Transactional
    public void runScan(@NonNull ScanPreset preset, @NonNull DravevanUser dravevanUser) throws ServiceException {
        log.trace("[runScan] Running network scan operation using '" + preset + "'. '" + dravevanUser + "'");

        // Only existence is checked against the stored preset; validation and the scan itself use
        // the preset object the caller passed in.
        ScanPreset dbPreset = this.repositoryProvider.lookup(ScanPresetRepository.class).findById(preset.getId());

        if (Objects.isNull(dbPreset)) {
            log.info("Scan can't be run. Scan preset with ID '" + preset.getId() + "' not found");
            throw new NotFoundException("Scan preset not found");
        }

        if (!this.scanTargetsCalculator.validateScanTargets(preset.getSubnets())) {
            log.info("Can't run scan. Configured subnets are invalid");
            throw new ServiceException("Configured subnets are invalid");
        }

        // The executor info records the user name and the user's most valuable origin IP address
        // for the scan run.
        this.internalNetworkScanService.runScan(preset,
                ExecutorInfo.builder()
                        .executor(dravevanUser.getUsername())
                        .ipAddress(dravevanUser.getUserOrigin().getMostValuableIpAddress())
                        .build());
    }

    @Override
    @Transactional
    public boolean stopScan(@NonNull ScanPreset preset, @NonNull DravevanUser dravevanUser) {
        log.trace("[stopScan] Stopping network scan. '" + preset + "'. '" + dravevanUser + "'");

        // The parameter is replaced by the stored preset, so the internal service stops the
        // persisted entity. A missing preset returns false without calling it.
        preset = this.repositoryProvider.lookup(ScanPresetRepository.class).findById(preset.getId());

        if (Objects.isNull(preset)) {
            log.warn("Config does not exists");
            return false;
        }

        return this.internalNetworkScanService.stopScan(preset);
    }

    @Override
    public Set<Tuple<ScanPreset, NetworkScanOperationState>> getScanPresets() {
        return this.repositoryProvider.lookup(ScanPresetRepository.class)
                .findAll()
                .stream()
                .map((scanPreset) -> new Tuple<>(scanPreset, this.internalNetworkScanService.getScanState(scanPreset)))
                .collect(Collectors.toSet());
    }

    @Override
    public List<ScanAddressResult> pageScanAddressResults(@NonNull ScanPreset preset, String searchText, @NonNull Pageable pageable) {
        // Null or empty search text falls back to the unfiltered query; otherwise the text is
        // converted by DbUtils.toSearchString before filtering.
        if (Objects.nonNull(searchText) && !searchText.isEmpty()) {
            return repositoryProvider.lookup(ScanAddressResultRepository.class).pageScanAddressResults(preset, DbUtils.toSearchString(searchText), pageable);
        } else {
            return repositoryProvider.lookup(ScanAddressResultRepository.class).pageScanAddressResults(preset, pageable);
        }
    }

    @Override
    public int countScanAddressResults(@NonNull ScanPreset preset, String searchText) {
        if (Objects.nonNull(searchText) && !searchText.isEmpty()) {
            // The repository count is narrowed to int by a cast.
            return (int) repositoryProvider.lookup(ScanAddressResultRepository.class).countScanAddressResults(preset, DbUtils.toSearchString(searchText));
        } else {
            return (int) repositoryProvider.lookup(ScanAddressResultRepository.class).countScanAddressResults(preset);
        }
    }

    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public ScanAddressResultsAdditionResult addScanAddressResults(@NonNull List<ScanAddressResult> scanAddressResults, @NonNull DravevanUser dravevanUser) throws ServiceException {
        log.info("Adding '" + scanAddressResults.size() + "' scanned device(s)");

        // Collectors.toMap throws IllegalStateException when two results share an address, so
        // input addresses must be unique.
        Map<String, ScanAddressResult> scanAddressResultMap = scanAddressResults
                .stream()
                .collect(Collectors.toMap(ScanAddressResult::getAddress, sd -> sd));

        GroupEntity group = this.repositoryProvider.lookup(GroupRepository.class).findFirstByOrderByCreateTimeAsc();
        ZoneEntity defaultZone = this.repositoryProvider.lookup(ZoneRepository.class).findDefaultZone();

        // Only devices in the default zone are loaded, so an address that exists only in another
        // zone still counts as new.
        Set<DeviceEntity> localDevices = deviceDatabaseService
                .findAllByZoneIdentityIn(Collections.singletonList(Identity.of(defaultZone.getUuid())))
                .getData()
                .stream()
                .map(deviceMapper::toEntity)
                .collect(Collectors.toSet());

        Set<String> localAddresses = localDevices
                .stream()
                .map(DeviceEntity::getAddress)
                .collect(Collectors.toSet());

        // Example: with 5 results whose addresses include 2 already in the default zone, this set
        // holds the other 3.
        Set<String> nonPresentAddresses = scanAddressResultMap.keySet()
                .stream()
                .filter(addressToAdd -> !localAddresses.contains(addressToAdd))
                .collect(Collectors.toSet());

        int created = 0;
        long rejectedByLicenseServer = 0;
        // This starts as the number of inputs already present locally, 2 in the example, and the
        // sync step adds more later.
        int duplicated = scanAddressResults.size() - nonPresentAddresses.size();
        Collection<ScanAddressResult> addedScanAddressResults = new ArrayList<>();

        // When every address is already local, no license call or sync happens, and created and
        // rejected stay at 0.
        if (!nonPresentAddresses.isEmpty()) {
            Collection<DevicesAdditionRequest.Zone> zones = Collections.singleton(DevicesAdditionRequest.Zone.builder()
                    .zoneUuid(defaultZone.getUuid())
                    .addresses(nonPresentAddresses)
                    .build());

            DevicesAdditionResponse additionResponse;
            try {
                // All new addresses go in one request for the default zone, using the license key
                // of the earliest group.
                additionResponse = licensingClient.deviceAddition(group.getLicenseKey(), zones);
            } catch (LicensingException e) {
                log.warn("Failed: '" + e.getMessage() + "'");
                throw new ServiceException(e.getMessage());
            }

            // A LinkedHashSet keeps devices in approval order. If 3 addresses are sent and 2 come
            // back approved, 1 is counted as rejected below.
            Set<DeviceEntity> newDevices = new LinkedHashSet<>();
            for (DevicesAdditionResponse.Zone zone : additionResponse.getZones()) {
                // A zone with a denial reason adds no devices, so every address sent in it ends up
                // counted as rejected.
                if (Objects.isNull(zone.getDenialReason())) {
                    for (DevicesAdditionResponse.Device approvedDevice : zone.getApprovedDevices()) {
                        // The approved address is used to look up the original scan result, which
                        // supplies the address and uses the reverse DNS name as the description.
                        ScanAddressResult scanAddressResult = scanAddressResultMap.get(approvedDevice.getAddress());
                        DeviceEntity device = new DeviceEntity();
                        device.setUuid(approvedDevice.getUuid());
                        device.setAddress(scanAddressResult.getAddress());
                        device.setDescription(scanAddressResult.getReverseDns());
                        device.setZone(defaultZone);

                        newDevices.add(device);

                        // Only approved results are marked present and returned as added, even if
                        // the sync below reports some of them as duplicates.
                        scanAddressResult.setPresent(1);

                        addedScanAddressResults.add(scanAddressResult);
                    }
                }
            }

            // only addresses sent to the license server can be rejected by it
            rejectedByLicenseServer = nonPresentAddresses.size() - addedScanAddressResults.size();

            DeviceSyncResult syncResult;
            try {
                // The sync creates only devices that do not exist yet, owned by the user's
                // account; a SyncException becomes a ServiceException and rolls back the
                // transaction.
                syncResult = devicesSyncer.sync(DeviceSyncRequest.builder()
                        .devices(newDevices)
                        .syncPolicy(CreateNonExistingDevicePolicy.getInstance())
                        .owner(dravevanUser.getAccount())
                        .build());
            } catch (SyncException e) {
                log.warn("Failed to add devices '" + e.getMessage() + "'");
                throw new ServiceException(e.getMessage());
            }

            // Continuing the example: if the sync creates 1 of the 2 approved devices and reports
            // 1 duplicate, the result is created 1, duplicated 2 + 1 = 3 and rejected 1, which
            // totals the 5 inputs.
            created = syncResult.getCreatedDevices().size();
            duplicated += syncResult.getDuplicatedDevices().size();
        }

        // The returned result carries the three counts and the approved scan results, so callers
        // can update their view without another query.
        ScanAddressResultsAdditionResult additionResult = ScanAddressResultsAdditionResult.builder()
                .rejectedByLicenseServerCount(rejectedByLicenseServer)
                .createdCount(created)
                .duplicatedCount(duplicated)
                .addedScanAddressResults(addedScanAddressResults)
                .build();

        log.info("Scanned device addition result created '" + additionResult.getCreatedCount()
                + "', rejected '" + additionResult.getRejectedByLicenseServerCount()
                + "', duplicate '" + additionResult.getDuplicatedCount() + "' device(s)");

        return additionResult;
    }

}
