/*
 * Maps a device's last job status to one of three image resources resolved against the current
 * Vaadin theme, one each for successful, failed and unknown. It is a static utility that cannot be
 * instantiated.
 */
package net.dravevan.ui.converter;

import com.vaadin.server.ThemeResource;

import lombok.NonNull;

import net.dravevan.data.repository.device.DeviceProjection;
import net.dravevan.data.schema.device.DeviceJobStatus;

public final class DeviceJobStatusToThemeResourceConverter {

    /**
     * Paths are relative to the theme folder, as ThemeResource expects.
     */
    private static final String JOB_STATUS_SUCCESS_IMG_RESOURCE_ID = "img/job-status-successful.png";

    private static final String JOB_STATUS_FAILURE_IMG_RESOURCE_ID = "img/job-status-failed.png";

    private static final String JOB_STATUS_UNKNOWN_IMG_RESOURCE_ID = "img/job-status-unknown.png";

    public static ThemeResource convertToPresentation(@NonNull DeviceProjection deviceProjection) {
        final DeviceJobStatus status = deviceProjection.getLastJobStatus();
        // A null status throws NullPointerException from the switch; a status with no case falls
        // through to the exception below.
        switch (status) {
            case SUCCESSFUL:
                return new ThemeResource(JOB_STATUS_SUCCESS_IMG_RESOURCE_ID);
            case FAILED:
                return new ThemeResource(JOB_STATUS_FAILURE_IMG_RESOURCE_ID);
            case UNKNOWN:
                return new ThemeResource(JOB_STATUS_UNKNOWN_IMG_RESOURCE_ID);
        }
        throw new IllegalStateException("Unhandled device job status " + status);
    }

    private DeviceJobStatusToThemeResourceConverter() {
    }
}
