/*
 * Renders the difference between two backup entities as plain unified text for Slack. Each call
 * builds a fresh DefaultDiffRenderer from three parts: BackupToStringConverter, a diff context
 * copied from the caller's settings, and the Slack UnifiedContainerRenderer. That renderer fills a
 * StringBuilder, which is returned as a String.
 */
package net.dravevan.business.diff2.renderer.impl.backup.slack;

import lombok.NonNull;

import net.dravevan.business.diff2.generator.DefaultDiffContext;
import net.dravevan.business.diff2.generator.DiffRendererType;
import net.dravevan.business.diff2.renderer.DefaultDiffRenderer;
import net.dravevan.business.diff2.renderer.DefaultRendererContext;
import net.dravevan.business.diff2.renderer.DiffRenderer;
import net.dravevan.business.diff2.renderer.DiffRendererException;
import net.dravevan.business.diff2.renderer.impl.backup.BackupToStringConverter;
import net.dravevan.data.schema.backup.BackupEntity;

public enum SlackDiffRenderer implements DiffRenderer<String, BackupEntity, DefaultRendererContext> {
    INSTANCE;

    @Override
    public String render(@NonNull BackupEntity original,
                         @NonNull BackupEntity revised,
                         @NonNull DefaultRendererContext context,
                         @NonNull DiffRendererType rendererType) throws DiffRendererException {
        // With no split renderer and a builder supplier that returns null, only the StringBuilder
        // is filled.
        return (new DefaultDiffRenderer<>(new BackupToStringConverter<>(), 
                new UnifiedContainerRenderer(), null, () -> {
            // No tag functions are set, so changed spans get no markup, and special characters are
            // normalized after diffing rather than before.
            return (new DefaultDiffContext.Builder()).changeLinesByBlock(context.isChangeLinesByBlock()).ignoreEmptyLines(context.isIgnoreEmptyLines()).contextSize(context.getContextSize()).afterDiffLineNormalizeFunction(SpecialCharsNormalizeFunction.INSTANCE).build();
        }, () -> {
            return null;
        }, StringBuilder::new, (unifiedResult, splitOriginalResult, splitRevisedResult) -> {
            return unifiedResult.toString();
        })).render(original, revised, context, rendererType);
    }
}
