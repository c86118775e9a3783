/*
 * Device details with Lombok getters and a builder. The builder leaves every field it is not given
 * at its default, so boxed fields are null and flags are false.
 */
package net.dravevan.dto;

import java.util.Collection;

import lombok.Builder;
import lombok.Getter;
import lombok.Singular;

import net.dravevan.data.schema.schedule.ScheduleEntity;

@Getter
@Builder
public class DeviceInfo {

    private Long deviceId;
    private Long createTime;

    private String address;

    private String description;

    private ScheduleEntity schedule;
    private Long lastBackupTime;

    private String owner;

    private boolean boundCredential;
    private boolean hasEnableMode;
    private boolean boundEnablePassword;
    private String enablePassword;
    private boolean securedEnablePassword;
    private boolean hasConfigureMode;
    private boolean boundConfigurePassword;
    private String configurePassword;
    private boolean securedConfigurePassword;

    private boolean manage;

    @Singular
    private Collection<ConnectorInfo> connectorInfos;
}
