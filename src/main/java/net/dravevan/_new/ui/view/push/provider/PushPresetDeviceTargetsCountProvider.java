/*
 * Counts the devices a Push Preset targets through the device projection use case, and includes
 * devices that share the preset's tags. The secure flag picks the access scope: when true the
 * count is restricted by the current user's account id, when false no restriction is applied.
 */
package net.dravevan._new.ui.view.push.provider;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.device.ProjectDeviceCommand;
import net.dravevan.service.pub.vaadin.DravevanApi;

@RequiredArgsConstructor
public final class PushPresetDeviceTargetsCountProvider {

    @NonNull
    private final DravevanApi dravevanApi;

    @NonNull
    private final DravevanUser dravevanUser;

    @NonNull
    private final Boolean secure;

    /**
     * The account is read on each call rather than at construction. A null preset id is rejected
     * by Lombok before any query runs.
     */
    public int getCount(@NonNull final Long pushPresetId) {
        return dravevanApi.getDeviceServiceV2()
                .getDeviceProjectionUseCase()
                .count(ProjectDeviceCommand.builder()
                        .accessRestriction(secure
                                ? ProjectDeviceCommand.AccessRestriction.builder().accountId(dravevanUser.getAccount().getId()).build()
                                : ProjectDeviceCommand.AccessRestriction.noRestriction())
                        .reduce(ProjectDeviceCommand.Reduce.builder()
                                .pushPresetReduction(ProjectDeviceCommand.PushPresetReduction.builder()
                                        .id(pushPresetId)
                                        .includeDevicesWithSameTags(true)
                                        .build())
                                .build())
                        .build());
    }
}
