/*
 * Contract for searching backup text for a term and for rebuilding an earlier result with a
 * different number of context lines.
 */
package net.dravevan._new.application.backup.adapter.component.export.processor.text;

import lombok.NonNull;

public interface BackupTextProcessor {

    @NonNull
    SearchOutput search(@NonNull Searchable searchable) throws BackupTextProcessorException;

    @NonNull
    SearchOutput updateContextLinesSize(@NonNull String text, @NonNull SearchOutput searchOutput, int contextLinesSize);
}
