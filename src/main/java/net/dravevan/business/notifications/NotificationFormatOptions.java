/*
 * Immutable set of four notification format flags created through the Lombok builder; any flag
 * left unset in the builder is false.
 */
package net.dravevan.business.notifications;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class NotificationFormatOptions {

    private final boolean fqdnInNotificationTitle;
    private final boolean fqdnInNotificationText;
    private final boolean filteredDevicesList;
    private final boolean failedDevicesList;

    /**
     * Lists every flag in declaration order, for example
     * NotificationFormatOptions{fqdnInNotificationTitle=true, fqdnInNotificationText=false,
     * filteredDevicesList=false, failedDevicesList=true}.
     */
    @Override
    public String toString() {
        return "NotificationFormatOptions{" +
                "fqdnInNotificationTitle=" + fqdnInNotificationTitle +
                ", fqdnInNotificationText=" + fqdnInNotificationText +
                ", filteredDevicesList=" + filteredDevicesList +
                ", failedDevicesList=" + failedDevicesList +
                '}';
    }

}
