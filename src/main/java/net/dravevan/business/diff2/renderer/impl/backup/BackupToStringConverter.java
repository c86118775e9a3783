/*
 * Converts a backup into the string that gets diffed. Text backups become their decoded content,
 * optionally with dynamic content filtered out by device type. Every other backup type becomes a
 * hash, so the diff shows only whether the bytes differ.
 */
package net.dravevan.business.diff2.renderer.impl.backup;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import lombok.NonNull;

import net.dravevan.business.diff2.renderer.DefaultRendererContext;
import net.dravevan.business.diff2.renderer.DiffRendererException;
import net.dravevan.business.diff2.renderer.RepresentationConverter;
import net.dravevan.business.diff2.renderer.TextBackupFilterRegisterHolder;
import net.dravevan.data.schema.backup.BackupEntity;

import org.springframework.security.crypto.codec.Hex;

import software.pritanor.core_api.shared.BackupType;

public final class BackupToStringConverter<C extends DefaultRendererContext> implements RepresentationConverter<BackupEntity, C> {

    @Override
    public String convert(@NonNull BackupEntity backup, @NonNull C context) throws DiffRendererException {
        if (backup.getType() == BackupType.TEXT) {
            // Bytes are decoded with the context's charset, so the same backup can yield different
            // text under different contexts.
            String stringBackup = new String(backup.getBytesBackup(), context.getCharset());

            if (context.isFilterDynamicContent()) {
                // Relies on the static holder having been populated by Spring before this runs.
                stringBackup = TextBackupFilterRegisterHolder.getTextBackupFilterRegistry()
                        .filterDynamicContent(backup.getDevice().getType(), stringBackup);
            }

            return stringBackup;
        } else {
            try {
                // SHA-256 output is 32 bytes, which hex encoding turns into a 64-character string.
                final MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");
                final byte[] oldBackupHash = digest.digest(backup.getBytesBackup());
                return new String(Hex.encode(oldBackupHash));
            } catch (NoSuchAlgorithmException e) {
                throw new DiffRendererException("Failed to compute SHA-256 hash for binary type backup diff", e);
            }
        }
    }
}
