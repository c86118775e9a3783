/*
 * Immutable command holding raw CSV text to import, whether its first line is skipped, the target
 * zone and the principal. Every field except skipFirstLine is null-checked on construction.
 */
package net.dravevan._new.application.sync.use_case.command;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import net.dravevan._new.application.Principal;

@Builder
@Value
public class CsvImportCommand {

    @NonNull
    private String csvString;
    /**
     * This is a primitive, so it is false when the builder does not set it.
     */
    private boolean skipFirstLine;
    @NonNull
    private Long zoneId;
    @NonNull
    private Principal principal;

    @Override
    public String toString() {
        return "CsvImportCommand{csvString='" + csvString + '\''
                + ", skipFirstLine=" + skipFirstLine + '\''
                + ", zoneId=" + zoneId + '\''
                + ", principal=" + principal + '\''
                + '}';
    }
}
