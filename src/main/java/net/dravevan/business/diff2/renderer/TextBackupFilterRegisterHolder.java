/*
 * Exposes the text filter registry through a static getter so code that is not injected can reach
 * it; the static field is set only when Spring constructs this component and stays null before
 * that.
 */
package net.dravevan.business.diff2.renderer;

import lombok.NonNull;

import org.springframework.stereotype.Component;

import software.pritanor.core.backup.filter.CompositeBackupFilterRegistry;
import software.pritanor.core.backup.filter.text.TextBackupFilterRegistry;

@Component
public class TextBackupFilterRegisterHolder {

    private static TextBackupFilterRegistry textBackupFilterRegistry;

    public TextBackupFilterRegisterHolder(@NonNull CompositeBackupFilterRegistry compositeBackupFilterRegistry) {
        TextBackupFilterRegisterHolder.textBackupFilterRegistry = compositeBackupFilterRegistry.getTextBackupFilterRegistry();
    }

    public static TextBackupFilterRegistry getTextBackupFilterRegistry() {
        return textBackupFilterRegistry;
    }
}
