/*
 * Pairs a formatted export time with a fileDateFormat string; Lombok's builder and @NonNull make
 * building with either string null throw a NullPointerException.
 */
package net.dravevan._new.application.backup.use_case.command;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

@Getter
@Builder
public class SearchExportTime {

    @NonNull
    private final String formattedExportTime;
    @NonNull
    private final String fileDateFormat;

    @Override
    public String toString() {
        return "SearchExportFileCreationTime{basicDateFormat='" + formattedExportTime + '\''
                + ", fileDateFormat='" + fileDateFormat + '\'' + '}';
    }
}
