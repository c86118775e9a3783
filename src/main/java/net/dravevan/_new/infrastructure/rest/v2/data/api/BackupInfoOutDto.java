/*
 * Identifies a backup and its validity window, without content.
 */
package net.dravevan._new.infrastructure.rest.v2.data.api;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@Builder
public class BackupInfoOutDto {

    private Long id;

    private Long validSince;
    private Long validUntil;

}
