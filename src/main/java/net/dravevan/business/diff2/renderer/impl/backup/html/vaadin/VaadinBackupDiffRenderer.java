/*
 * Binds the Vaadin HTML diff renderer to backup entities, which BackupToStringConverter turns into
 * text before diffing.
 */
package net.dravevan.business.diff2.renderer.impl.backup.html.vaadin;

import net.dravevan.business.diff2.renderer.impl.backup.BackupToStringConverter;
import net.dravevan.business.diff2.renderer.impl.common.html.AbstractVaadinHtmlDiffRenderer;
import net.dravevan.data.schema.backup.BackupEntity;

public class VaadinBackupDiffRenderer
        extends AbstractVaadinHtmlDiffRenderer<BackupEntity> {

    public static final VaadinBackupDiffRenderer INSTANCE = new VaadinBackupDiffRenderer();

    /**
     * Package-private rather than private, so classes in this package may create instances besides
     * INSTANCE.
     */
    VaadinBackupDiffRenderer() {
        super(new BackupToStringConverter<>());
    }
}
