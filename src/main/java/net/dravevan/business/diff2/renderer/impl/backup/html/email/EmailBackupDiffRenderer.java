/*
 * Binds the email HTML diff renderer to backup entities, which BackupToStringConverter turns into
 * text before diffing.
 */
package net.dravevan.business.diff2.renderer.impl.backup.html.email;

import net.dravevan.business.diff2.renderer.impl.backup.BackupToStringConverter;
import net.dravevan.business.diff2.renderer.impl.common.html.AbstractEmailHtmlDiffRenderer;
import net.dravevan.data.schema.backup.BackupEntity;

public class EmailBackupDiffRenderer
        extends AbstractEmailHtmlDiffRenderer<BackupEntity> {

    public static final EmailBackupDiffRenderer INSTANCE = new EmailBackupDiffRenderer();

    /**
     * Private, so INSTANCE is the only instance of this class.
     */
    private EmailBackupDiffRenderer() {
        super(new BackupToStringConverter<>());
    }
}
