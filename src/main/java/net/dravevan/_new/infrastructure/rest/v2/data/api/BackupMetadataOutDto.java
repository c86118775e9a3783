/*
 * Pairs a device id and address with one backup.
 */
package net.dravevan._new.infrastructure.rest.v2.data.api;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class BackupMetadataOutDto {

    private Long deviceId;

    private String address;

    private BackupOutDto backup;

}
