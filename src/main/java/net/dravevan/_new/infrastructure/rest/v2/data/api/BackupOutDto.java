/*
 * Backup with its validity window, type and raw content bytes.
 */
package net.dravevan._new.infrastructure.rest.v2.data.api;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class BackupOutDto {

    private Long id;

    private Long validSince;
    private Long validUntil;

    private String type;

    private byte[] bytes;

    /**
     * Prints only the byte count, so content never appears in output; a null array prints as 0.
     */
    @Override
    public String toString() {
        return "BackupOutDto{" +
                "id=" + id +
                ", validSince=" + validSince +
                ", validUntil=" + validUntil +
                ", type='" + type + '\'' +
                ", bytes='" + (bytes == null ? 0 : bytes.length) + "' length" +
                '}';
    }
}
