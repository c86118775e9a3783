/*
 * Holds the API handle and user once and passes them to each new device target count provider, so
 * callers only choose, through the secure flag, whether the count is account-restricted.
 */
package net.dravevan._new.ui.view.push.provider;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.data.DravevanUser;
import net.dravevan.service.pub.vaadin.DravevanApi;

@RequiredArgsConstructor
public final class PushPresetEntityProviderFactory {

    @NonNull
    private final DravevanApi dravevanApi;

    @NonNull
    private final DravevanUser dravevanUser;

    public PushPresetDeviceTargetsCountProvider getPushPresetTargetsProvider(final boolean secure) {
        return new PushPresetDeviceTargetsCountProvider(dravevanApi, dravevanUser, secure);
    }
}
