/*
 * Holds the result of comparing several devices for a bulk edit: for each attribute, a common
 * value and a count, plus managed and unmanaged tallies. The methods compare those tallies with
 * the size of the device collection.
 */
package net.dravevan.service.device.dto;

import java.util.Collection;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.credentials.CliModeChangePasswordEntity;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.zone.ZoneEntity;

@Getter
@Builder
public class MultiDeviceEditAnalyse {
    @NonNull
    private final Collection<DeviceEntity> devices;

    private final SystemAccountEntity commonOwner;
    private final int ownersCount;
    private final ZoneEntity commonZone;
    private final int zonesCount;
    private final ScheduleEntity commonSchedule;
    private final int schedulesCount;
    private final boolean allTrackDefault;
    private final DeviceCredentialEntity commonCredentials;
    private final int credentialsCount;
    private final CliModeChangePasswordEntity commonEnablePassword;
    private final int enablePasswordsCount;
    private final CliModeChangePasswordEntity commonConfigurePassword;
    private final int configurePasswordsCount;
    private final long managed;
    private final long unmanaged;

    /**
     * True when either tally is above zero but below the device count; for example, 5 devices with
     * managed 3 and unmanaged 2 gives true, while managed 5 and unmanaged 0 gives false.
     */
    public boolean managedDiffers() {
        return (managed != devices.size() && managed > 0L) || (unmanaged != devices.size() && unmanaged > 0L);
    }

    /**
     * With an empty collection and zero tallies, this method and areAllUnmanaged both return true.
     */
    public boolean areAllManaged() {
        return managed == devices.size();
    }

    public boolean areAllUnmanaged() {
        return unmanaged == devices.size();
    }

}
