/*
 * Starts a push operation for a stored push preset. The preset is loaded by id, and its targets
 * are gathered from two sources: devices linked directly to it and devices carrying its tags. The
 * union of both is handed to CoreApi. Afterwards the caller's requested device UUIDs are compared
 * with the direct targets. Each UUID with no matching device is recorded on the operation's init
 * process info and persisted as a row in a 'Not found devices' output group. A missing preset
 * yields a failure Result and starts nothing.
 */
package net.dravevan._new.infrastructure.core_3;

import com.google.common.collect.Sets;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.validation.constraints.NotNull;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.ExecutorInfo;
import net.dravevan.business.core.CoreApi;
import net.dravevan.business.core.specific.operation.push.PushOperation;
import net.dravevan.common.lang.DataErrorCodes;
import net.dravevan.common.lang.DataMessages;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.job.push.output_group.PushOutputGroupRepository;
import net.dravevan.data.repository.job.push.preset.PushPresetRepository;
import net.dravevan.data.repository.tag.TagRepository;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.job.push.OutputGroupDeviceEntity;
import net.dravevan.data.schema.job.push.PushOutputGroupEntity;
import net.dravevan.data.schema.job.push.PushPresetEntity;

import org.apache.commons.collections.CollectionUtils;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;
import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;

import static net.dravevan.common.lang.Error.error;

@Slf4j
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class CoreAdapterImpl implements CoreAdapter {

    private final CoreApi coreApi;
    private final RepositoryProvider repositoryProvider;
    /**
     * Looks up devices by tag identity; its results are converted to DeviceEntity through
     * deviceMapper.
     */
    private final DeviceDatabaseService deviceDatabaseService;
    private final DeviceMapper deviceMapper;

    @Override
    public Result<PushOperation> startPushOperation(@NonNull Long pushPresetId,
                                                    @NonNull Set<String> requestedDirectDeviceUuids,
                                                    @NonNull ExecutorInfo executor) {

        log.debug("[startPushOperation] preset ID = '{}', requestedDirectDeviceUuids = '{}', executor = '{}'",
                pushPresetId,
                requestedDirectDeviceUuids,
                executor);

        Optional<PushPresetEntity> presetOptional = repositoryProvider.lookup(PushPresetRepository.class)
                .findById(pushPresetId);

        if (presetOptional.isPresent()) {
            PushPresetEntity preset = presetOptional.get();

            // The targets come from the preset alone. requestedDirectDeviceUuids never selects
            // devices; it is only compared against the direct targets below.
            Set<DeviceEntity> directDeviceTargets = getDirectDeviceTargets(preset);
            Set<DeviceEntity> taggedDeviceTargets = getTaggedDeviceTargets(preset);

            // Sets.union is a view over both sets, so a device that is both directly linked and
            // tagged is passed once, as judged by DeviceEntity equality.
            PushOperation pushOperation = coreApi.runPushOp(preset, Sets.union(directDeviceTargets, taggedDeviceTargets), executor);

            // This runs after the push has been started, so missing devices only annotate the
            // operation and never stop it.
            Set<String> notFoundDeviceUuids = determineNotFoundDeviceUuids(requestedDirectDeviceUuids, directDeviceTargets);
            if (CollectionUtils.isNotEmpty(notFoundDeviceUuids)) {
                notFoundDeviceUuids.forEach(uuid -> pushOperation.getInitProcessInfo()
                        .addNotFoundInDatabase(uuid));
                createOutputGroupAndOutputGroupDevicesForNotFoundDevices(preset, notFoundDeviceUuids);
            }

            return Result.success(pushOperation);

        } else {
            // No preset has this id, so an ENTITY_NOT_FOUND error is returned instead of throwing.
            Result<PushOperation> failure = Result.failure(error(DataErrorCodes.ENTITY_NOT_FOUND, DataMessages.PUSH_PRESET_NOT_FOUND.toString()));
            log.debug("[runCustomPush] returning = '{}'", failure);
            return failure;
        }
    }

    @NotNull
    private Set<DeviceEntity> getTaggedDeviceTargets(PushPresetEntity preset) {

        // Each tag linked to the preset is turned into an Identity built from its UUID, which is
        // the key the device database service searches by.
        List<Identity> tagIdentities = repositoryProvider.lookup(TagRepository.class)
                .findByPushPresetId(preset.getId())
                .stream()
                .map(tag -> Identity.of(tag.getUuid()))
                .collect(Collectors.toList());

        return deviceDatabaseService.findAllByTagIdentityIn(tagIdentities)
                .getData()
                .stream()
                .map(deviceMapper::toEntity)
                .collect(Collectors.toSet());
    }

    private Set<DeviceEntity> getDirectDeviceTargets(PushPresetEntity preset) {
        return repositoryProvider.lookup(DeviceRepository.class)
                .findAllByPushPreset(preset);
    }

    private void createOutputGroupAndOutputGroupDevicesForNotFoundDevices(PushPresetEntity preset, Set<String> notFoundDeviceUuids) {

        String groupName = "Not found devices";
        String output = "Device was not found in database";

        PushOutputGroupEntity pushOutputGroup = new PushOutputGroupEntity();
        pushOutputGroup.setPushPreset(preset);
        pushOutputGroup.setName(groupName);
        pushOutputGroup.setOutput(output.getBytes(StandardCharsets.UTF_8));

        // One output group holds every missing UUID. The UUID is stored as the device address, and
        // vendor, type and zone are marked unknown because no device record exists to read them
        // from.
        for (String uuid : notFoundDeviceUuids) {
            OutputGroupDeviceEntity outputGroupDevice = new OutputGroupDeviceEntity();
            outputGroupDevice.setAddress(uuid);
            outputGroupDevice.setManaged(true);
            outputGroupDevice.setVendor(DeviceVendor.UNKNOWN);
            outputGroupDevice.setType(DeviceType.UNKNOWN);
            outputGroupDevice.setZoneNumber("Unknown");
            pushOutputGroup.addOutputGroupDevice(outputGroupDevice);
        }

        repositoryProvider.lookup(PushOutputGroupRepository.class)
                .save(pushOutputGroup);
    }

    private Set<String> determineNotFoundDeviceUuids(Set<String> requestedDirectDeviceUuids, Set<DeviceEntity> directDeviceTargets) {

        // Example: requested {a, b, c} and direct targets with UUIDs a and c give {b}. Two direct
        // targets sharing one UUID would make Collectors.toMap throw IllegalStateException.
        Map<String, DeviceEntity> directDeviceTargetMap = directDeviceTargets.stream()
                .collect(Collectors.toMap(DeviceEntity::getUuid, Function.identity()));

        return requestedDirectDeviceUuids.stream()
                .filter(uuid -> !directDeviceTargetMap.containsKey(uuid))
                .collect(Collectors.toSet());
    }
}
